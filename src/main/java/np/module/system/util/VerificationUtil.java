/*
 * Reads gender and age from mainland ID numbers through Hutool's IdcardUtil, but only after
 * checking that the length is 15 or 18 and that the number validates. Anything else yields an
 * empty string for gender or null for age.
 */
package np.module.system.util;

import cn.hutool.core.util.IdcardUtil;

/** 身份证号校验工具 */
public final class VerificationUtil {

    private VerificationUtil() {
    }

    /**
     * 根据身份证号获取性别：男/女，非大陆身份证号返回空串
     */
    public static String getGenderByIdCard(String idCard) {
        if (!isIdCard(idCard)) {
            return "";
        }
        // IdcardUtil reports 1 for male; any other value is taken as female.
        return IdcardUtil.getGenderByIdCard(idCard) == 1 ? "男" : "女";
    }

    /**
     * 根据身份证号获取周岁年龄，非大陆身份证号返回null
     */
    public static Integer getAgeByIdCard(String idCard) {
        if (!isIdCard(idCard)) {
            return null;
        }
        return IdcardUtil.getAgeByIdCard(idCard);
    }

    /** 15位或18位的合法身份证号（港澳台10位证件取不到性别和年龄） */
    private static boolean isIdCard(String idCard) {
        return idCard != null && (idCard.length() == 15 || idCard.length() == 18) && IdcardUtil.isValidCard(idCard);
    }

}
