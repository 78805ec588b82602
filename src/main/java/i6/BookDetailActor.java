/*
 * Holds one book's actor (role) list as a list item: the book id, the actor count and, for each
 * actor, its id, name, avatar, cover and description.
 */
package i6;

import app.recycler.ListItem;
import java.util.ArrayList;

/**
 * 书详页的演员（角色）列表
 */
public class BookDetailActor extends ListItem {
    public int bookId;
    public int actorCount;
    public ArrayList<ActorInfo> actors;

    public static class ActorInfo {
        public String id;
        public String name;
        public String avatarUrl;
        public String coverUrl;
        public String desc;
    }
}
