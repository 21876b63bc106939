package com.telnonia.app;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MathUtils
{
	/**
	 * "#.##" drops trailing zeros: 1250 formats as "12.5", 1200 as "12".
	 */
	private static DecimalFormat df = new DecimalFormat("#.##");

	/**
	 * Rounds the given val with decimalPlaces decimals.
	 * 
	 * @param val
	 *            the number to be rounded
	 * @param decimalPlaces
	 *            the number of decimal places
	 * @return the rounded val
	 */
	public static double round(double val, int decimalPlaces)
	{
		// Going through Double.toString rounds the printed value: round(2.345, 2) gives 2.35,
		// whereas new BigDecimal(2.345) would give 2.34.
		BigDecimal bd = new BigDecimal(Double.toString(val));
		bd = bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Converts a stored money amount into internal double representation
	 * 
	 * @param val
	 *            the stored amount in hundredths
	 * @return the amount in units, rounded to two decimals
	 */
	public static double getMoney(long val)
	{
		// Amounts are stored in hundredths: 1234 becomes 12.34.
		double valInUnits = val / 100.0;
		BigDecimal bd = new BigDecimal(Double.toString(valInUnits));
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Converts the stored money amount into internal double representation and
	 * returns it formatted
	 * 
	 * @param val
	 *            the stored amount in hundredths
	 * @return the formatted amount in units
	 */
	public static String getFormattedMoney(long val)
	{
		double valInUnits = val / 100.0;
		BigDecimal bd = new BigDecimal(Double.toString(valInUnits));
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return df.format(bd.doubleValue());
	}

	/**
	 * Converts the money amount into an long representation on which the math
	 * operations will be performed.
	 * 
	 * @param val
	 *            the string representation of the amount.
	 * @return the long representation of the amount
	 */
	public static long getMoney(String val)
	{
		// Throws NumberFormatException on non-numeric text and NullPointerException on null.
		double dVal = Double.parseDouble(val);

		// Rounding absorbs binary error: 0.29 * 100 is 28.999999999999996, stored as 29.
		return Math.round(dVal * 100);
	}
}
