/*
 * Tests decideStatus at its edges with server version 3: installed 0 gives NONE, a lower version
 * OUT_DATED, and an equal or higher one UP_TO_DATE.
 */
package com.reindeermobile.pizzaapplib.utils;

import static org.junit.Assert.assertEquals;

import com.reindeermobile.pizzaapplib.utils.UpdaterManager.DatabaseStatus;

import org.junit.Test;

public class UpdaterManagerTest {

    @Test
    public void statusComparesTheInstalledVersionWithTheServers() {
        assertEquals(DatabaseStatus.NONE, UpdaterManager.decideStatus(0, 3));
        assertEquals(DatabaseStatus.OUT_DATED, UpdaterManager.decideStatus(2, 3));
        assertEquals(DatabaseStatus.UP_TO_DATE, UpdaterManager.decideStatus(3, 3));
        assertEquals(DatabaseStatus.UP_TO_DATE, UpdaterManager.decideStatus(4, 3));
    }

}
