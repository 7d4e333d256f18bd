/*
 * Translates English interface text into Japanese through a static table that is filled once when
 * the class loads and only read after that. getValue looks up the exact English text, and anything
 * not in the table comes back unchanged.
 */
package com.dorrara.android.language;

import java.util.HashMap;
import java.util.Map;

/**
 * Japanese strings for ja_JP, keyed by the English text callers pass in.
 */
public class JPString {
	
	/**
	 * A missing key returns the key itself, so untranslated text still shows in English.
	 */
	public static String getValue(String key) {
		// A missing key and a key mapped to null both fall back to the key. A null key returns
		// null, since HashMap accepts null lookups.
		if (map.get(key)!=null){
			return map.get(key);
		}
		else{
			return key;
		}
	}
	
	/**
	 * Filled only by the static block below; nothing in the class changes it later.
	 */
	private static Map<String, String>map;
	
	static{
		map = new HashMap<String, String>();
		// Keys must match the caller's text character for character, including spelling,
		// punctuation and trailing spaces.
		map.put("Caution", "注意");
		map.put("Confirm", "確認");
		map.put("Cancel", "キャンセル");
		map.put("Error", "エラー");
		map.put("OK", "了解");
		map.put("Update", "アップデート");

		map.put("Are you sure to logout?", "ログアウトしますか？");
		// The key is kept in exactly the form callers pass, so a changed spelling here would stop
		// the match.
		map.put("All the data may be earse after logout!", "ログアウトするとゲームデータが削除される可能性があります。先にアカウントを連携してください");

		map.put("Network Problem! Please try again later!", "ネットワークエラーです。しばらくしてから再度お試しください");
		map.put("Check unfinish transaction", "未完了の取引を確認");

		map.put("MyCard PrePaid Card", "MyCard プリペイドカード");
		map.put("MyCard Billing", "携帯キャリア決済");
		map.put("MyCard Member", "MyCard 会員ポイント決済");
		map.put("Pay via:", "お支払い方法を選択してください：");
		map.put("no payment method is supported", "利用できるお支払い方法がありません");
		map.put("item not found", "このアイテムは見つかりません");

		map.put("Please Wait...", "お待ちください...");
		map.put("Please select:", "商品を選択してください：");

		map.put("select share method", "シェア方法を選択してください");

		map.put("UserId:", "ユーザーID：");
		// The value begins with two spaces, which show wherever it is used.
		map.put("Pay desc:", "  チャネルごとのチャージ特典をご確認ください");
		map.put("Customer Service", "カスタマーサービス");
		map.put("We Chat", "WeChat");
		map.put("Weibo", "微博");
		map.put("Exit Game?", "ゲームを終了しますか？");
		// Three different keys share one Japanese label.
		map.put("Gash Taiwan", "Gash+ ポイントカード");
		map.put("Gash Hong Kong", "Gash+ ポイントカード");
		map.put("Gash Points", "Gash+ ポイントカード");
		map.put("MOL", "MOL マレーシア");
		map.put("MOLV2", "MOL 東南アジア");
		map.put("sms", "SMS決済（台湾）");
		// The key ends with a space, so a caller's text must end with one too to match.
		map.put("You will send a SMS for verification to ", "認証用SMSを次の番号に送信します：");
		map.put("SMS Pay attention:20s ~ 40s waiting time", "SMS決済には20～40秒かかります。しばらくお待ちください");
		map.put("Facebook bind other user", "このFacebookアカウントは既に使用されています。別のアカウントで連携してください");
		// The value begins with a space, which keeps it apart from whatever text comes before it.
		map.put("Has already be bound with a facebook account.", " のアカウントは既にFacebookと連携しています");
		map.put("Error in data, login again", "データエラーです。再度ログインしてください");
		map.put("Facebook Account Expired. Please login again", "Facebookのログイン期限が切れました。再度ログインしてください");
		// SMSInAppBillingHelper looks up exactly this sentence for its order-failure toast and
		// error.
		map.put("Transaction order generates failed. Pleasing try again later", "注文の作成に失敗しました。しばらくしてから再度お試しください");
		map.put("Google wallet need Google Play Store", "Google決済にはGoogle Playストアが必要です");

		map.put("My problems", "お問い合わせ内容");
		map.put("Server", "サーバー名");
		map.put("Please send via email app.", "メールで送信してください：");
		map.put("Crash Report", "問題の報告");
		map.put("Character name", "キャラクター名");

		map.put("Game", "ゲーム");

		map.put("Internet Error", "ネットワークエラー");
		map.put("Please check your internet status.", "インターネットの接続状況を確認してください");

		map.put("Logout", "ログアウト");

		map.put("Please login", "ログイン方法を選択してください");
		map.put("Facebook Login", "Facebookでログイン");
		map.put("Guest Login", "ゲストでログイン");
		map.put("Enter Game", "ゲームを始める");
		map.put("Bind FB", "FB連携");
		map.put("Facebook Already Bound", "Facebook連携済み");

		map.put("Rate", "評価");
		map.put("If you enjoy this game, would you take a moment to rate it?", "ゲームを楽しんでいただけましたか？ぜひ評価をお願いします！");
		map.put("Yes", "はい");
		map.put("No", "いいえ");

	}

}
