package playinfo;

/**
 * A video chapter's play address and the token that goes with it.
 */
public class PlayUrl {
    public final String token;
    public final String url;

    public PlayUrl(String token, String url) {
        this.token = token;
        this.url = url;
    }
}
