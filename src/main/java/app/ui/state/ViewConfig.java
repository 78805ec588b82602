package app.ui.state;

/**
 * title and subtitle start as empty strings, while the other strings stay null until set.
 */
public class ViewConfig {
	public String imagePath;

	public String title = "";

	public String subtitle = "";

	public String actionText;

	public String url;

	public boolean showIcon = false;

	public int paddingTop = 0;

	public int radius = 10;

	public int gravity = 0;

	public int mode;
}
