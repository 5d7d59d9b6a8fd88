/*
 * A servlet that implements SingleThreadModel and reports how its instances are used. Each
 * instance registers itself in a static table keyed by toString and counts its own calls, while a
 * static counter counts calls across all instances. After flushing the page, each request sleeps
 * for 10 seconds so that the instance stays busy; concurrent requests then show whether they were
 * served by other instances.
 */
package concurrency;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/HowManyInstances")
public class HowManyInstances extends HttpServlet implements SingleThreadModel{


	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances, so updates are guarded by the class lock at the synchronized block
	 * below.
	 */
	static int totalCount = 0;
	/**
	 * Per-instance count; SingleThreadModel means the container runs only one request at a time on
	 * each instance.
	 */
	int count = 0;
	/**
	 * Hashtable methods are synchronized, so instances can add and remove entries concurrently.
	 */
	static Hashtable<String, HowManyInstances> instances = new Hashtable<String, HowManyInstances>();

	@Override
	public synchronized void init() {

		try {
			super.init();
		} catch (ServletException e) {
			e.printStackTrace();
		}
		instances.put(this.toString(), this);
		System.out.println("インスタンス生成: " + this.toString());
		System.out.println("インスタンスの数: " + instances.size());
	}

	@Override
	public void destroy() {
		instances.remove(this.toString());
		System.out.println("インスタンス削除: " + this.toString());
		System.out.println("インスタンスの数: " + instances.size());
		super.destroy();
	}

	public void performTask(HttpServletRequest request, HttpServletResponse response) {

		try{
			response.setContentType("text/html; charset=Windows-31J");
			PrintWriter out = response.getWriter();

			out.println("<html><head><title>HowManyInstances</title>");
			out.println("<meta http-equiv=\"cache-control\" content=\"no-cache\"><meta http-equiv=\"content-type\" content=\"text/html; charset=Windows-31J\"></head>");
			out.println("<body><h1>HowManyInstancesサーブレット</h1><pre>");
			out.println("このサーブレットのインスタンス: "+ this.toString());
			count++;
			out.println("インスタンス化されてからの呼び出し回数: "+ count);
			// The instance was already added in init, so this put replaces the same entry and
			// leaves the size unchanged.
			instances.put(this.toString(), this);
			out.println("コンテナ内のインスタンスの数: "+ instances.size());
			// A lock on the class, rather than on this, is needed because separate instances would
			// each hold their own instance lock.
			synchronized (HowManyInstances.class) {
				totalCount++;
				out.println("インスタンス全部がアクセスされた回数: " + totalCount);
			}

			out.println("</pre></body></html>");
			out.flush();
			out.close();
			// The page is flushed before the sleep, so the client sees it without waiting the 10
			// seconds.
			response.flushBuffer();
			Thread.sleep(10000); // 10 秒まつ
		}
		
		catch(Throwable e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

	}


	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		performTask(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		performTask(request, response);
	}

	public String getServletInfo() {
		return "HowManyInstances, Version 1.1 by Sample Dev";
	}	

}
