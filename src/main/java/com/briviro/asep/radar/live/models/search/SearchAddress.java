/*
 * Serializable search response holding a key string and a list of SearchAddressEntity results,
 * null by default.
 */
package com.briviro.asep.radar.live.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key = "";
    public List<SearchAddressEntity> results;
}
