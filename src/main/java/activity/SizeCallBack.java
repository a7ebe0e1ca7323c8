package activity;

/**
 * Callback pair for a view to report layout completion and its measured bounds.
 */
public interface SizeCallBack {  
    public void onGlobalLayout();     
    public void getViewSize(int left,int top,int right,int bottom);     
    /** The width left open for the menu once the sizes are known. */
    public int getSpacerWidth();
}
