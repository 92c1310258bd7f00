// Stand-in for the platform's page status.
package kd.bos.bill;

public enum OperationStatus {
	ADDNEW, EDIT, VIEW
}
