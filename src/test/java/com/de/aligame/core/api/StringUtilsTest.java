/*
 * Tests convertBaodian2Yuan: it divides by 100, drops trailing zero decimals (1230 gives 12.3,
 * 1200 gives 12), and writes a negative value with a minus sign and a space.
 */
package com.de.aligame.core.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void pointsToYuanDropsZeroJiaoAndFenAndMarksMinus() {
		assertEquals("12.34", StringUtils.convertBaodian2Yuan(1234));
		assertEquals("12.3", StringUtils.convertBaodian2Yuan(1230));
		assertEquals("12", StringUtils.convertBaodian2Yuan(1200));
		assertEquals("- 0.05", StringUtils.convertBaodian2Yuan(-5));
	}
}
