/*
 * Lists three content kinds, each tied to an integer code, and looks a kind up by that code.
 */
package com.quaneza.video.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 电影类型
 */
public enum MovieType {
    MOVIE_TYPE(1),
    TELEPLAY_TYPE(2),
    VARIETY_TYPE(3),
    ;


    /**
     * 缓存枚举集合
     */
    private static final Map<Integer, MovieType> MAP =  new HashMap<>();

    /**
     * 获取类型
     */
    public int getCode() {
        return code;
    }

    /**
     * 设置类型
     */
    public void setCode(int code) {
        this.code = code;
    }

    private int code;

    MovieType(int code){
        this.code = code;
    }


    static {
        // Runs after all three constants exist and fills MAP from code to constant.
        for (MovieType type : MovieType.values()) {
            MAP.put(type.getCode() ,  type);
        }
    }


    /**
     * Returns null for null or any code not in MAP. For example, 3 gives VARIETY_TYPE and 5 gives
     * null.
     */
    public static final MovieType valueOfNameOrType(Integer code){
        return MAP.get(code);
    }



}
