/*
 * Process-wide holder for the recommended tag strip state: the tag list, current page, selected
 * tag index and a new-item count. getInstance creates the single instance lazily under a class
 * lock, and callers read and write the fields through plain setters and getters.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendTagManager {
    private static HomeRecommendTagManager instance;

    public static HomeRecommendTagManager getInstance() {
        if (instance == null) {
            synchronized (HomeRecommendTagManager.class) {
                if (instance == null) {
                    instance = new HomeRecommendTagManager();
                }
            }
        }
        return instance;
    }

    /**
     * 当前 的tag数组
     */
    private List<HomeRecommendTagModel> tags = new ArrayList<>();
    /**
     * 当前 的page
     */
    private int page = 0;
    /**
     * 选中的标签index
     */
    private int selectedIndex = 0;

    /**
     * 数据条数
     */
    private int newCount = 0;

    public void setTags(List<HomeRecommendTagModel> tags) {
        // Stores the caller's list itself, not a copy, so clearTags later empties that same list
        // object.
        this.tags = tags;
    }

    public List<HomeRecommendTagModel> getTags() {
        return tags;
    }

    public String getTagName(int index) {
        String name = "";
        if (CollectionUtils.isEmpty(tags)) {
            return name;
        }
        // The index must be non-negative; an index at or past the end returns an empty name, e.g.
        // index 3 with three tags gives "".
        if (tags.size() > index) {
            return tags.get(index).tag_name;
        }
        return name;
    }

    public boolean hasTags() {
        return !CollectionUtils.isEmpty(tags);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public HomeRecommendTagModel getSelectedTag() {
        // The index is not checked when it is set, so an index left over from a longer list, e.g.
        // 4 after the tags shrink to three, yields null rather than a tag.
        if (CollectionUtils.isEmpty(tags) || selectedIndex >= tags.size()) {
            return null;
        }
        return tags.get(selectedIndex);
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public String getNewCountText() {
        String text = "";
        // A count of zero or below gives an empty string; a count of 12 gives "12".
        if(newCount > 0){
            text = newCount + "";
        }
        return text;
    }

    public void clearTags(){
        if(tags != null){
            tags.clear();
        }
    }
}
