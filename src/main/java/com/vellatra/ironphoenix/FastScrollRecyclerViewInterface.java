package com.vellatra.ironphoenix;

import java.util.HashMap;

/** An adapter whose list has a fast-scroll index: each letter with the position of its first item. */
public interface FastScrollRecyclerViewInterface {
    HashMap<String, Integer> getMapIndex();
}
