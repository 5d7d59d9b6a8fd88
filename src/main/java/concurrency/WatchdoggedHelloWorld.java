/*
 * A GET handler that wraps its work in a 5-second Watchdog. Stage 1 covers a 1-second wait and
 * ends well inside the limit. The watchdog is paused while the writer is obtained, then restarted
 * as Stage 3 for an 8-second wait. That wait outlasts the limit, so the watchdog logs a timeout
 * about 5 seconds in and finishes, and the final terminateWatchdog finds it no longer alive and
 * does nothing.
 */
package concurrency;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/WatchdoggedHelloWorld")
public class WatchdoggedHelloWorld extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		Watchdog wd = new Watchdog(req, Thread.currentThread(), 5); // 5秒間タイムアウトを設定
		wd.startWatchdog("Stage 1"); // タイマー開始。ステージ名は任意
		
		// 前処理（時間のかかる処理など）をここへ . . .
		try { // 1秒待ちます。
			Thread.sleep(1000);
		} catch (InterruptedException e) {}
		
		res.setContentType("text/html; charset=Windows-31J");
		wd.cancelWatchdog(); // タイマーを休止
		PrintWriter out = res.getWriter();
		// The watchdog is already idle, so this second cancel just keeps it idling.
		wd.cancelWatchdog(); // 念のためもう一度タイマーを休止
		
		out.println("<HTML>"); //　時間のかかる後処理をする前に、出力ストリームに何か書き出しています。
		// Called while the watchdog is idle, this wakes it and starts a new 5-second round.
		wd.startWatchdog("Stage 3"); // タイマー開始
		out.println("<HEAD><TITLE>Hello World</TITLE></HEAD>");
		out.println("<BODY>");
		out.println("<BIG>Hello World from 自分の名前</BIG>");
		out.println("</BODY></HTML>");
		
		// 後処理（時間のかかる処理など）をここへ . . .
		try {
			Thread.sleep(8000); // 8秒待ちます。
		} catch (InterruptedException e) {}
		
		wd.terminateWatchdog(); // サービス終了間際でwatchdogを殺します。
	}	
}
