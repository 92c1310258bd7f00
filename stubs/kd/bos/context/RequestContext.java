// Stand-in for the platform's request context: the current user, account and language of this thread.
package kd.bos.context;

public class RequestContext {

	public enum Lang { zh_CN, en_US }

	private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

	private Long currUserId = 0L;
	private String accountId = "";
	private Lang lang = Lang.zh_CN;

	public static RequestContext get() {
		return CURRENT.get();
	}

	public Long getCurrUserId() {
		return currUserId;
	}

	public void setCurrUserId(Long currUserId) {
		this.currUserId = currUserId;
	}

	public String getAccountId() {
		return accountId;
	}

	public Lang getLang() {
		return lang;
	}
}
