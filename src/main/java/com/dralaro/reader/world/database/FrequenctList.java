/*
 * Data holder for one record with a nullable Long id, with plain getters and setters.
 */
package com.dralaro.reader.world.database;

/**
 * FREQUENCT_LIST 表的记录，只有主键一列。
 */
public class FrequenctList {

    public Long id;

    public FrequenctList() {
    }

    public FrequenctList(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
