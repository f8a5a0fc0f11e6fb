/*
 * Checks DatabaseHandler on a fresh Robolectric database: the time row's seed and update, that
 * resetTables empties the weapon store but keeps the time, and that selectWeapon takes a position
 * while delete_weapon takes a row id.
 */
package com.torvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	@Test
	public void timeRowIsSeededUpdatedAndKeptByReset() {
		// A new database already holds time "1".
		assertEquals("1", db.selectTime().get("time"));
		db.updateOpened(500);
		assertEquals("500", db.selectTime().get("time"));

		db.addWeapon(2, MainActivity.M16);
		db.resetTables();
		assertTrue(db.getAllLabels().isEmpty());
		assertEquals("500", db.selectTime().get("time"));
		db.updateOpened(900);
		assertEquals("900", db.selectTime().get("time"));
	}

	@Test
	public void selectWeaponGivesTheRowIdThatDeleteWeaponRemoves() {
		db.addWeapon(3, MainActivity.G36);
		db.addWeapon(1, MainActivity.VSS);
		db.addWeapon(2, MainActivity.M16);
		// This removes G36, not VSS: row ids follow insertion order (1, 2, 3), not addWeapon's
		// first argument.
		db.delete_weapon("1");
		assertEquals(Arrays.asList(MainActivity.VSS, MainActivity.M16), db.getAllLabels());

		// Position 1 among the remaining rows is M16, whose id is 3; a position past the end gives
		// an empty map.
		assertEquals("3", db.selectWeapon(1).get("id"));
		db.delete_weapon(db.selectWeapon(1).get("id"));
		assertEquals(Arrays.asList(MainActivity.VSS), db.getAllLabels());
		assertTrue(db.selectWeapon(0).containsKey("id"));
		assertTrue(db.selectWeapon(1).isEmpty());
		db.resetTables();
		assertTrue(db.selectWeapon(0).isEmpty());
	}
}
