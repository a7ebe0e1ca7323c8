/*
 * Holds province names and, at the matching index of a parallel list, that province's city names;
 * getProvince returns null until init fills both.
 */
package core;

import java.util.ArrayList;
import java.util.List;

public class ContryList {
	private String[] province;
	private List<String[]> contry_list = new ArrayList<String[]>();

	void init() {
		province = new String[] {
				"直辖市",// 重上北天
				"安徽省"// 合宿蚌阜淮南马山芜铜安滁宣亳池黄
		};
		contry_list.add(new String[] { "重庆", "上海", "北京", "天津" });
		contry_list.add(new String[] { "合肥", "宿州", "淮北", "阜阳", "蚌埠", "淮南",
				"滁州", "马鞍山", "芜湖", "铜陵", "安庆", "黄山", "六安", "巢湖", "池州",
				"宣城", "亳州" });
	}

	public String[] getProvince() {
		return province;
	}

	public List<String[]> getContryList() {
		return contry_list;
	}
}
