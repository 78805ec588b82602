package ui.codes;

/**
 * These fields are not final, so they are not compile-time constants and cannot serve as switch
 * case labels.
 */
public class IdConstants {
    public static int CODE_99 = 99;
    public static int CODE_98 = 98;
    public static int CODE_97 = 97;
    public static int CODE_96 = 96;

    /** Feed topics (PostsViewHolder); FollowPresenter tags its topics CODE_96. */
    public static int POSTS = CODE_96;
    public static int TYPE_POSTS = CODE_96;
    /** Author dynamics (AuthorTopicViewHolder). */
    public static int AUTHOR_TOPIC = CODE_97;
    public static int VIEW_TYPE_DYNAMIC = CODE_97;
    /** Topics of a talk or a user (PostsViewHolder, registered as CODE_98 by TalkDetailFragment). */
    public static int VIEW_TYPE_TOPIC = CODE_98;
    public static int VIEW_TYPE_TALK_TOPIC = CODE_98;
    /** Chapter discussions (ChapterDiscussViewHolder, registered as CODE_99). */
    public static int VIEW_TYPE_CHAPTER = CODE_99;
}
