package com.lanrera.server;

import java.util.ArrayList;
import java.util.List;

/** What the back-end replacement holds about a post that no path reads back: its shares and reports. */
public final class PostJobsStoreView {

    private PostJobsStoreView() {
    }

    public static int shares(LanreraServer server, long post) {
        synchronized (server.store) {
            return Store.count(server.store.shares, post);
        }
    }

    /** Each report as "type: reason: message". */
    public static List<String> reports(LanreraServer server, long post) {
        synchronized (server.store) {
            List<String> out = new ArrayList<>();
            for (Store.Link l : server.store.reports) {
                if (l.target == post) {
                    out.add(l.text);
                }
            }
            return out;
        }
    }
}
