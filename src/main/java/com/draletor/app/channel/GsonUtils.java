package com.draletor.app.channel;

import com.draletor.app.channel.bean.Channel;
import com.draletor.app.ui.fragment.edit.beans.TrendsPicBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** JSON for the saved channel lists and the picture list of a post. */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    /** The saved list, or an empty list when nothing was saved. */
    public static List<Channel> toChannelList(String json) {
        if (json == null || json.trim().isEmpty()) return new ArrayList<>();
        List<Channel> list = GSON.fromJson(json, new TypeToken<ArrayList<Channel>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static String fromChannelList(List<Channel> list) {
        return GSON.toJson(list);
    }

    public static String fromTrendsPicList(List<TrendsPicBean> list) {
        return GSON.toJson(list);
    }
}
