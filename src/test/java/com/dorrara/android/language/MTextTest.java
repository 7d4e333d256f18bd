/*
 * Checks that MText chooses text by the default locale, with zh_CN getting the key back unchanged
 * and fr_FR getting the en_US text, and that setLocaleStr overrides the default locale.
 */
package com.dorrara.android.language;

import static org.junit.Assert.assertEquals;

import com.dorrara.SdkTestBase;

import java.util.Locale;

import org.junit.Test;

public class MTextTest extends SdkTestBase {
    @Test
    public void getTextByLocale() {
        Locale old = Locale.getDefault();
        // try/finally restores the JVM-wide default locale so later tests are unaffected.
        try {
            String[][] cases = { { "ko_KR", "결제 방법을 선택하세요:" }, { "ja_JP", "お支払い方法を選択してください：" },
                    { "zh_TW", "請選擇支付方法：" }, { "zh_CN", "Pay via:" }, { "en_US", "Payment via：" }, { "fr_FR", "Payment via：" } };
            for (String[] c : cases) {
                String[] l = c[0].split("_");
                Locale.setDefault(new Locale(l[0], l[1]));
                assertEquals(c[0], c[1], MText.getText("Pay via:"));
            }
            // setLocaleStr wins over the fr_FR default left by the loop.
            MText.setLocaleStr("ko_KR");
            assertEquals("로그아웃", MText.getText("Logout"));
        } finally {
            Locale.setDefault(old);
        }
    }
}
