/*
 * Data holder for a search history entry: a nullable Long id, the keyword and an int sequence
 * value, with plain getters and setters.
 */
package com.dralaro.reader.world.database;

/**
 * 搜索历史记录，time 越大越新。
 */
public class SearchRecord {

    public Long id;
    public String name; // 关键词
    public int time; // 搜索序号

    public SearchRecord() {
    }

    public SearchRecord(Long id, String name, int time) {
        this.id = id;
        this.name = name;
        this.time = time;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTime() {
        return this.time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
