// Stand-in for the permission service's constants helper: the tree root node and texts.
package kd.bos.permission.cache.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;

public class ConstantsHelper {

	public static TreeNode getTreeRootNode(boolean isParent, String text) {
		return new TreeNode("", "-1", text, isParent);
	}

	public static String getAllDesc() {
		return ResManager.loadKDString("全部", "ConstantsHelper_0", "bos-permission-cache");
	}

	public static String getFuncPerm() {
		return ResManager.loadKDString("功能权限", "ConstantsHelper_1", "bos-permission-cache");
	}

	public static String getAssignObj() {
		return ResManager.loadKDString("分配对象", "ConstantsHelper_2", "bos-permission-cache");
	}

	public static String getAllreadyAssignDesc() {
		return ResManager.loadKDString("已分配", "ConstantsHelper_3", "bos-permission-cache");
	}

	public static String getDel() {
		return ResManager.loadKDString("删除", "ConstantsHelper_4", "bos-permission-cache");
	}
}
