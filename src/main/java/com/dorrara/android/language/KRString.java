/*
 * Translates English interface text into Korean through a static table that is filled once when
 * the class loads and only read after that. getValue returns the entry for the exact English text,
 * or the text itself when there is none.
 */
package com.dorrara.android.language;

import java.util.HashMap;
import java.util.Map;

/**
 * Korean strings for ko_KR, keyed by the English text callers pass in.
 */
public class KRString {
	
	/**
	 * A missing key returns the key itself, so untranslated text still shows in English.
	 */
	public static String getValue(String key) {
		// A null value falls back just like a missing key. A null key returns null, since HashMap
		// accepts null lookups.
		if (map.get(key)!=null){
			return map.get(key);
		}
		else{
			return key;
		}
	}
	
	/**
	 * Written only in the static block; read-only afterwards.
	 */
	private static Map<String, String>map;
	
	static{
		map = new HashMap<String, String>();
		// A lookup succeeds only on an exact match, so keys keep the caller's wording, spelling
		// and spacing.
		map.put("Caution", "주의");
		map.put("Confirm", "확인");
		map.put("Cancel", "취소");
		map.put("Error", "오류");
		map.put("OK", "알겠습니다");
		map.put("Update", "업데이트");

		map.put("Are you sure to logout?", "로그아웃하시겠습니까?");
		map.put("All the data may be earse after logout!", "로그아웃하면 게임 데이터가 삭제될 수 있습니다. 먼저 계정을 연동해 주세요.");

		map.put("Network Problem! Please try again later!", "네트워크 오류입니다. 잠시 후 다시 시도해 주세요.");
		map.put("Check unfinish transaction", "미완료 거래 확인");

		map.put("MyCard PrePaid Card", "MyCard 선불 카드");
		map.put("MyCard Billing", "휴대폰 결제");
		map.put("MyCard Member", "MyCard 회원 포인트 결제");
		map.put("Pay via:", "결제 방법을 선택하세요:");
		map.put("no payment method is supported", "사용 가능한 결제 방법이 없습니다");
		map.put("item not found", "해당 상품이 없습니다");

		map.put("Please Wait...", "잠시만 기다려 주세요...");
		map.put("Please select:", "상품을 선택하세요:");

		map.put("select share method", "공유 방법을 선택하세요");

		map.put("UserId:", "사용자 ID:");
		// The two leading spaces in the value are part of the shown text.
		map.put("Pay desc:", "  채널별 충전 혜택을 확인하세요");
		map.put("Customer Service", "고객 센터");
		map.put("We Chat", "위챗");
		map.put("Weibo", "웨이보");
		map.put("Exit Game?", "게임을 종료하시겠습니까?");
		// The three Gash keys all give the same label.
		map.put("Gash Taiwan", "Gash+ 포인트 카드");
		map.put("Gash Hong Kong", "Gash+ 포인트 카드");
		map.put("Gash Points", "Gash+ 포인트 카드");
		map.put("MOL", "MOL 말레이시아");
		map.put("MOLV2", "MOL 동남아시아");
		map.put("sms", "SMS 결제 (대만)");
		// Both the key and the value end with a space, so text appended after them stays
		// separated.
		map.put("You will send a SMS for verification to ", "다음 번호로 인증 문자를 보냅니다: ");
		map.put("SMS Pay attention:20s ~ 40s waiting time", "SMS 결제는 20~40초 정도 걸립니다. 잠시 기다려 주세요.");
		map.put("Facebook bind other user", "이미 다른 계정에 연동된 Facebook입니다. 다른 계정으로 다시 연동해 주세요.");
		// The value starts with a space so that it reads after the text placed in front of it.
		map.put("Has already be bound with a facebook account.", " 계정은 이미 Facebook과 연동되어 있습니다.");
		map.put("Error in data, login again", "데이터 오류입니다. 다시 로그인해 주세요.");
		map.put("Facebook Account Expired. Please login again", "Facebook 로그인이 만료되었습니다. 다시 로그인해 주세요.");
		// This exact sentence is the key SMSInAppBillingHelper uses when an order fails.
		map.put("Transaction order generates failed. Pleasing try again later", "주문 생성에 실패했습니다. 잠시 후 다시 시도해 주세요.");
		map.put("Google wallet need Google Play Store", "Google 결제를 하려면 Google Play 스토어가 필요합니다");

		map.put("My problems", "문의 내용");
		map.put("Server", "서버 이름");
		map.put("Please send via email app.", "이메일로 보내 주세요:");
		map.put("Crash Report", "문제 신고");
		map.put("Character name", "캐릭터 이름");

		map.put("Game", "게임");

		map.put("Internet Error", "네트워크 오류");
		map.put("Please check your internet status.", "인터넷 연결 상태를 확인해 주세요.");

		map.put("Logout", "로그아웃");

		map.put("Please login", "로그인 방법을 선택하세요");
		map.put("Facebook Login", "Facebook 로그인");
		map.put("Guest Login", "게스트 로그인");
		map.put("Enter Game", "게임 시작");
		map.put("Bind FB", "FB 연동");
		map.put("Facebook Already Bound", "Facebook 연동 완료");

		map.put("Rate", "평가하기");
		map.put("If you enjoy this game, would you take a moment to rate it?", "게임이 마음에 드셨나요? 잠시 시간을 내어 평가해 주세요!");
		map.put("Yes", "예");
		map.put("No", "아니요");

	}

}
