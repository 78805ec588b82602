/*
 * Filter base whose description is a fixed label unless a subclass overrides getDescription.
 */
package app.http.filter;

import com.sun.net.httpserver.Filter;

public abstract class NamedHttpFilter extends Filter {
	public String getDescription() {
		return "Anonymous Filter";
	}
}
