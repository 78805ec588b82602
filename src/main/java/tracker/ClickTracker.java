package tracker;

import analytics.AnalyticsHelper;
import app.bookstore.util.BookstoreTracker;
import app.model.ChannelInfo;

/**
 * Click tracking of the role and fan modules: module clicks of bookstore items, and clicks on a
 * book's detail page.
 */
public class ClickTracker {

    public static void trackClick(ChannelInfo item, String moduleName, String elementType, String elementId,
                                  String elementName, String linkUrl) {
        BookstoreTracker.trackModuleClick(item, moduleName, elementType, elementId, elementName, linkUrl);
    }

    public static void trackClick(Object page, String elementContent, String topicId, String talkId) {
        AnalyticsHelper.track("bookstore_bookdetailClick", "elementContent", elementContent, "topicId", topicId,
                "talkId", talkId, "umengEventId", "bookstore_bookdetailClick");
    }
}
