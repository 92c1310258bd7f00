// Stand-in for the platform's page open style.
package kd.bos.form;

public class OpenStyle {

	private ShowType showType = ShowType.MainNewTabPage;

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}
}
