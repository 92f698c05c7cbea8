package com.dravodex.bang.utils;

import java.math.BigDecimal;

/**
 * @ClassName: Arith
 * @Description: TODO(借用java提供的BigDecimal可以进行大数的操作，解决java的精度问题)
 */
public class Arith {

    // 默认除法运算精度
    private static final int DEF_DIV_SCALE = 10;
    
    // 私有化本类型
    private Arith() {}

    /**
     * 提供相对精确的加法运算。<br>
     * 传的是两个字符串<br>
     * 有问题的话返回0.00
     *
     * @param v1 被加数<br>
     * @param v2 加数
     * @return 两个参数的和<br>
     */
    public static String add(String v1, String v2) {
        // Null or non-numeric input is printed and returned as "0.00", which a caller cannot tell
        // from a real zero sum.
        String s = "0.00";
        try {
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            s = round(b1.add(b2).toString(), 2);
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 提供相对精确的减法运算。
     *
     * @param v1 被减数<br>
     * @param v2 减数 <br>
     * @return 两个参数的差<br>
     */
    public static String sub(String v1, String v2) {
        String s = "0.00";
        try {
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            s = round(b1.subtract(b2).toString(), 2);
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }
    /**
     * 提供相对精确的乘法运算小数点2位
     *
     * @param v1 被乘数<br>
     * @param v2 乘数 <br>
     * @return 两个参数的积<br>
     */
    public static String mul(String v1, String v2) {
        String s = "0.00";
        try {
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);

            s = round(b1.multiply(b2).toString(), 2);
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }
    /**
     * 提供相对精确的乘法运算小数点0位
     *
     * @param v1 被乘数<br>
     * @param v2 乘数 <br>
     * @return 两个参数的积<br>
     */
    public static String mul0(String v1, String v2) {
        // The failure value has no decimals, matching scale 0.
        String s = "0";
        try {
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);

            s = round(b1.multiply(b2).toString(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }
    
    /**
	 * 比较两个数的大小.
	 * 
	 * @param v1
	 *            要比较的数字1.
	 * @param v2
	 *            要比较的数字2.
	 * @return 如果 v1 大于v2 则 返回 1 ,如果 v1和v2 相等 则 返回 0 ,如果 v1 小于 v2 则 返回 -1.
	 */
	public static int compareTo(String v1, String v2) {
		// 2 lies outside -1/0/1, so callers can tell null or unparsable input from a real result.
		int i = 2;// 不会进行比较
		try {
			BigDecimal b1 = new BigDecimal(v1);
			BigDecimal b2 = new BigDecimal(v2);
			// Compares by value, not scale: "1.0" against "1.00" gives 0.
			i = b1.compareTo(b2);
		}catch(Exception e){
			e.printStackTrace();
		}
		return i;

	}
    /**
     * 提供(相对)精确的除法运算。当发生除不尽的情况时，按DEF_DIV_SCALE精度计算，结果四舍五入保留两位小数。
     *
     * @param v1 被除数<br>
     * @param v2 除数 <br>
     * @return 两个参数的商<br>
     */
    public static String div(String v1, String v2) {
        // Rounds twice: 1/3 becomes 0.3333333333 at DEF_DIV_SCALE, then "0.33". A zero divisor
        // gives "0.00".
        return round(div(v1,v2,DEF_DIV_SCALE), 2);
    }

    /**
     * 提供（相对）精确的除法运算。 当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     * 有问题的话返回0.00
     * @param v1    被除数<br>
     * @param v2    除数 <br>
     * @param scale 表示表示需要精确到小数点以后几位。<br>
     * @return 两个参数的商<br>
     */
    public static String div(String v1, String v2, int scale) {
        // Thrown outside the try, so a negative scale reaches the caller rather than becoming
        // "0.00".
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        String s = "0.00";
        try {
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            s = b1.divide(b2, scale,
                    BigDecimal.ROUND_HALF_UP).toString();

        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字<br>
     * @param scale 小数点后保留几位<br>
     * @return 四舍五入后的结果<br>
     */
    public static String round(String v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Failure returns "0.00" whatever scale was asked for.
        String s = "0.00";
        try {
            BigDecimal b = new BigDecimal(v);
            BigDecimal one = new BigDecimal("1");
            // Dividing by one only rescales. HALF_UP rounds ties away from zero, e.g. "2.345" at 2
            // gives "2.35" and "-2.5" at 0 gives "-3".
            s = b.divide(one, scale,
                    BigDecimal.ROUND_HALF_UP).toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Same result as round(v, 2), including "0.00" on bad input.
     */
    public static String get2Decimal(String v) {
        String s = "0.00";
        try {
            BigDecimal b = new BigDecimal(v);
            BigDecimal one = new BigDecimal("1");
            s = b.divide(one, 2,
                    BigDecimal.ROUND_HALF_UP).toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }

}
