package app.ui.state;

/**
 * type and name start as empty strings, while the other strings stay null until set.
 */
public class ViewConfig {
	public String imagePath;

	public String type = "";

	public String name = "";

	public String actionText;

	public String url;

	public boolean received = false;

	public int progress = 0;

	public int total = 10;

	public int reward = 0;

	public int id;
}
