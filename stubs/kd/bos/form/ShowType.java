// Stand-in for the platform's ways of showing a page.
package kd.bos.form;

public enum ShowType {
	Modal, InCurrentForm, MainNewTabPage
}
