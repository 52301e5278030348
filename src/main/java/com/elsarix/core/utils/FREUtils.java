package com.elsarix.core.utils;

import com.adobe.fre.FREArray;

/**
 * Conversions of AS3 values to Java values.
 */
public class FREUtils
{
    /**
     * Reads each element of an AS3 array of numbers as an int.
     */
    public static int[] GetObjectAsArrayOfNumbers( FREArray array ) throws Exception
    {
        // getLength returns a long, so it is cast to int for the array size.
        int[] numbers = new int[ (int) array.getLength() ];
        for (int i = 0; i < numbers.length; i++)
        {
            numbers[i] = array.getObjectAt( i ).getAsInt();
        }
        return numbers;
    }
}
