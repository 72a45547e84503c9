/*
 * Checks that TaskDispatcher's singleton applies the request function to the argument and hands
 * the id and result to the callback before execute returns, so "next=21" is already in the list.
 */
package com.netease.nrtc.utility.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TaskDispatcherTest {

    @Test
    public void executeRunsTheRequestAndHandsItsResultOn() {
        List<String> results = new ArrayList<>();
        TaskCallback callback = (id, result) -> results.add(id + "=" + result);
        assertNotNull(TaskDispatcher.getInstance().execute("next", 20, argument -> (Integer) argument + 1, callback));
        assertEquals(List.of("next=21"), results);
        // With no request function, execute returns null and never calls the callback, so the list
        // keeps its single entry.
        assertNull(TaskDispatcher.getInstance().execute("none", 1, null, callback));
        assertEquals(1, results.size());
    }
}
