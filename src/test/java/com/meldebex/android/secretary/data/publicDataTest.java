package com.meldebex.android.secretary.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class publicDataTest {

	private static String daysBack(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, -amount);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	@Test
	public void firstStartIsTrueOnceThenFalse() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(publicData.getFirstStart(context));
		assertFalse(publicData.getFirstStart(context));
	}

	@Test
	public void cutOffDatesAreInTheSpendTablesForm() {
		publicData pd = new publicData();
		assertEquals(daysBack(Calendar.YEAR, 1), pd.getLastyear());
		assertEquals(daysBack(Calendar.MONTH, 6), pd.getHalfyear());
		assertEquals(daysBack(Calendar.MONTH, 3), pd.get3Month());
		assertEquals(daysBack(Calendar.DAY_OF_MONTH, 0), pd.getSystemdate());
		assertTrue(pd.getSystemDataTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertTrue(pd.getLastyear01().matches("\\d{4}-\\d{2}-01"));
	}
}
