/*
 * Checks that an uncaught exception reports the crash and ends the app. It starts the stub Server
 * and reruns this class as a child JVM on the same class path, with the server address in
 * crash.url. The child's Child test throws on a background thread and then sleeps. The parent
 * waits, then checks the exit code, the toast the child's shutdown hook printed into the shared
 * log, and the single report the server received.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import http.BaseHttp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Server;

/** A crash ends the process, so it happens in a child JVM; this test is its parent. */
public class CrashReportTest {
	@Test
	public void crashIsReportedAndEndsTheApp() throws Exception {
		Server server = Server.start();
		try {
			// The child gets the same Java home and class path, and the same local Maven
			// repository, which defaults to ~/.m2/repository.
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
					"-Dfile.encoding=UTF-8", "-Dcrash.url=" + server.base(),
					"-Dmaven.repo.local=" + System.getProperty("maven.repo.local",
							System.getProperty("user.home") + "/.m2/repository"),
					CrashReportTest.class.getName()).redirectErrorStream(true);
			File log = File.createTempFile("crash", ".log");
			log.deleteOnExit();
			Process p = pb.redirectOutput(log).start();
			// waitFor returns false on timeout. The child is then killed so it cannot outlive the
			// test, and the assertion below fails.
			boolean ended = p.waitFor(120, TimeUnit.SECONDS);
			if (!ended)
				p.destroyForcibly();
			assertTrue("the child did not end", ended);
			String out = new String(java.nio.file.Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			// The child's output is the assertion message, so a failure shows what the child
			// printed. Exit code 0 tells the crash handler apart from the exit(3) in main.
			assertEquals(out, 0, p.exitValue());
			assertTrue(out, out.contains("toast: 程序崩溃，请重启！"));
			List<Map<String, String>> reports = server.crashReports();
			assertEquals(1, reports.size());
			Map<String, String> r = reports.get(0);
			assertTrue(r.get("error"), r.get("error").startsWith("java.lang.IllegalStateException: crash test")
					&& r.get("error").contains("at core.CrashReportTest$Child"));
			assertEquals("35", r.get("sdk"));
			for (String k : new String[] { "model", "brand", "release" })
				assertTrue(k, r.get(k) != null && !r.get(k).isEmpty());
		} finally {
			// The server stops even when an assertion or the child's start fails.
			server.stop();
		}
	}

	/** The child: runs Child; returning at all means the crash did not end the app. */
	public static void main(String[] args) {
		// runClasses returns only if the process survived the crash, and exit(3) then makes the
		// parent's exit-code check fail.
		JUnitCore.runClasses(Child.class);
		System.exit(3);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Child {
		@Test
		public void crash() throws Exception {
			// Points USERURL at the parent's server, where the parent expects exactly one crash
			// report.
			BaseHttp.USERURL = System.getProperty("crash.url");
			// The hook runs as the JVM exits, after the crash handling, and prints the latest
			// toast to stdout for the parent to read.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				}
			});
			// The exception is uncaught on a new thread, so it reaches the default
			// uncaught-exception handler.
			new Thread() {
				@Override
				public void run() {
					throw new IllegalStateException("crash test");
				}
			}.start();
			// The sleep keeps the test running, so the crash handling, not the end of the test,
			// must end the process, well inside the parent's 120-second wait.
			Thread.sleep(60000);
		}
	}
}
