package com.quarotia.plugin;

import java.util.Map;
import java.util.Set;

/**
 * A plug-in that answers requests of its own (ChinaPAuth's phone account actions) and gives the
 * values they run with.
 */
public interface IRequest {
    Map<String, Object> getValues(Set<String> keys);
}
