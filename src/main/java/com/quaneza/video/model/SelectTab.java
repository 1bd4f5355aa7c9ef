/*
 * Describes one selectable tab: id, name, type, count, two URLs, a resource value and a string
 * map. toSelectTab turns the untyped maps that Gson builds for JSON objects into SelectTab
 * objects. It converts numeric entries from the Double values Gson uses and copies the strings and
 * the rp map across.
 */
package com.quaneza.video.model;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectTab extends BaseInfo {
    private Integer id;

    private String name;

    private Integer type;

    private Integer num;

    private String url;

    private Integer resouce;

    private String tabUrl;

    private Map<String, String> rp;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getResouce() {
        return resouce;
    }

    public void setResouce(Integer resouce) {
        this.resouce = resouce;
    }

    public String getTabUrl() {
        return tabUrl;
    }

    public void setTabUrl(String tabUrl) {
        this.tabUrl = tabUrl;
    }

    public Map<String, String> getRp() {
        return rp;
    }

    public void setRp(Map<String, String> rp) {
        this.rp = rp;
    }


    /**
     * Converts each map in order and returns a list of the same size; an empty input gives an
     * empty list. The input must not be null. Every map needs non-null name and url entries,
     * because toString is called on them directly. resouce is never filled here.
     */
    public static List<SelectTab> toSelectTab ( List<LinkedTreeMap<String, Object>> linkedTreeMaps)
    {
        List<SelectTab>  list = new ArrayList<>(linkedTreeMaps.size());
        if (linkedTreeMaps.size() > 0)
        {
            for (LinkedTreeMap<String, Object> linkedTreeMap : linkedTreeMaps)
            {
                SelectTab selectTab = new SelectTab();
                // Gson stores JSON numbers as Double, so only a Double id is taken; for example,
                // 12.0 becomes 12. Any other value leaves id null, and type is handled the same
                // way below.
                if(linkedTreeMap.get("id") instanceof Double){
                    selectTab.setId(((Double) linkedTreeMap.get("id")).intValue());
                }
                selectTab.setName(linkedTreeMap.get("name").toString());
                // Unlike id and type, num falls back to 0 when it is absent or not a Double.
                // intValue truncates, so 2.9 gives 2.
                if(linkedTreeMap.get("num") instanceof Double){
                    selectTab.setNum( ((Double) linkedTreeMap.get("num")).intValue());
                }else{
                    selectTab.setNum( 0 );
                }
                selectTab.setUrl(linkedTreeMap.get("url").toString());
                // tabUrl is optional and stays null when the key is missing.
                if(linkedTreeMap.get("tabUrl") != null){
                    selectTab.setTabUrl( linkedTreeMap.get("tabUrl").toString());
                }
                // The cast is unchecked, so whatever Gson placed under rp is stored as it is, or
                // null when the key is missing.
                selectTab.setRp((Map<String, String> )linkedTreeMap.get("rp"));
                if(linkedTreeMap.get("type") instanceof Double){
                    selectTab.setType((((Double) linkedTreeMap.get("type")).intValue()));
                }
                list.add(selectTab);
            }

        }
        return list;
    }
}
