package com.garvolio.oops.link;

import com.garvolio.oops.link.handler.ActIndexLinkHandler;
import com.garvolio.oops.link.handler.ActLinkHandler;
import com.garvolio.oops.link.handler.AlbumLinkHandler;
import com.garvolio.oops.link.handler.DuibaLinkHandler;
import com.garvolio.oops.link.handler.GroupGoodsLinkHandler;
import com.garvolio.oops.link.handler.GroupLinkHandler;
import com.garvolio.oops.link.handler.HotPostLinkHandler;
import com.garvolio.oops.link.handler.HotTopicLinkHandler;
import com.garvolio.oops.link.handler.JoinGroupLinkHandler;
import com.garvolio.oops.link.handler.PosterLinkHandler;
import com.garvolio.oops.link.handler.PostLinkHandler;
import com.garvolio.oops.link.handler.RankingLinkHandler;
import com.garvolio.oops.link.handler.RoomLinkHandler;
import com.garvolio.oops.link.handler.ScanLoginLinkHandler;
import com.garvolio.oops.link.handler.SearchLinkHandler;
import com.garvolio.oops.link.handler.StarInfoLinkHandler;
import com.garvolio.oops.link.handler.StarSearchLinkHandler;
import com.garvolio.oops.link.handler.SupportLinkHandler;
import com.garvolio.oops.link.handler.TopicKeyLinkHandler;
import com.garvolio.oops.link.handler.UserInfoLinkHandler;
import com.garvolio.oops.link.handler.WebPageLinkHandler;
import com.garvolio.oops.link.handler.WebUrlLinkHandler;

import java.util.HashMap;
import java.util.Map;

public enum LinkType {

    BROWSER("http") {
        @Override
        OpenHandler createHandler() {
            return new WebPageLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    WEB("web") {
        @Override
        OpenHandler createHandler() {
            return new WebUrlLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }
    },
    /**
     * Lookup is an exact map match, so group does not also catch groupgoods or join.
     */
    GROUP("group") {
        @Override
        OpenHandler createHandler() {
            return new GroupLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    /**
     * post is kept apart from hotpost and poster for the same reason.
     */
    POST_DETAIL("post") {
        @Override
        OpenHandler createHandler() {
            return new PostLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    ACTIVITY("act") {
        @Override
        OpenHandler createHandler() {
            return new ActLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    JOIN_GROUP("join") {
        @Override
        OpenHandler createHandler() {
            return new JoinGroupLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    USERINFO("userinfo") {
        @Override
        OpenHandler createHandler() {
            return new UserInfoLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    /**
     * search and searchstar are separate entries; the shorter name is not a prefix match.
     */
    SEARCH("search") {
        @Override
        OpenHandler createHandler() {
            return new SearchLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    SEARCH_STAR("searchstar") {
        @Override
        OpenHandler createHandler() {
            return new StarSearchLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    /**
     * The constant name differs from its link name; only room is looked up.
     */
    LIVE_HALL("room") {
        @Override
        OpenHandler createHandler() {
            return new RoomLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    POSTER("poster") {
        @Override
        OpenHandler createHandler() {
            return new PosterLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    /**
     * Matched by the link name support, not by the constant name RAISE.
     */
    RAISE("support") {

        @Override
        OpenHandler createHandler() {
            return new SupportLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    SCAN_TO_LOGIN("scanlogin") {
        @Override
        OpenHandler createHandler() {
            return new ScanLoginLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    RANKING("ranking") {
        @Override
        OpenHandler createHandler() {
            return new RankingLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    HOTPOST("hotpost") {
        @Override
        OpenHandler createHandler() {
            return new HotPostLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    /**
     * Matched only by actindex; see ACTIVITY.
     */
    ACTINDEX("actindex") {
        @Override
        OpenHandler createHandler() {
            return new ActIndexLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    DUIBA("duiba") {
        @Override
        OpenHandler createHandler() {
            return new DuibaLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    /**
     * hottopic and topickey are unrelated names even though both contain topic.
     */
    HOTTOPIC("hottopic") {
        @Override
        OpenHandler createHandler() {
            return new HotTopicLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    TOPICKEY("topickey") {
        @Override
        OpenHandler createHandler() {
            return new TopicKeyLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    /**
     * Matched by groupgoods, not goods.
     */
    GOODS("groupgoods") {
        @Override
        OpenHandler createHandler() {
            return new GroupGoodsLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    /**
     * The link name is plural; a link typed album finds no type, and route throws.
     */
    ALBUMS("albums") {
        @Override
        OpenHandler createHandler() {
            return new AlbumLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },
    STARINFO("starinfo") {
        @Override
        OpenHandler createHandler() {
            return new StarInfoLinkHandler();
        }

        @Override
        boolean isSupported() {
            return true;
        }

    },;

    /**
     * Filled once in the static block; its keys are link names from toString.
     */
    private static final Map<String, LinkType> BY_NAME = new HashMap<String, LinkType>();

    static {
        // Enum static blocks run after all constants exist, so values() is complete here; a
        // repeated link name would keep only the last constant.
        LinkType[] values = values();
        for (LinkType type : values)
            BY_NAME.put(type.toString(), type);
    }

    private final String linkName;

    private LinkType(String linkName) {
        this.linkName = linkName;
    }

    /**
     * Checked by LinkRouter.dispatch before a handler is made; every constant here answers true.
     */
    abstract boolean isSupported();

    /**
     * Each call returns a new handler, so routed links never share a handler object.
     */
    abstract OpenHandler createHandler();

    /**
     * Returns null for an unknown name; case must match, so Post finds nothing while post does.
     */
    public static LinkType fromName(String name) {
        return BY_NAME.get(name);
    }

    /**
     * Serves as the BY_NAME key and as the type name extractType gives to http and https links.
     */
    @Override
    public String toString() {
        return this.linkName;
    }
}
