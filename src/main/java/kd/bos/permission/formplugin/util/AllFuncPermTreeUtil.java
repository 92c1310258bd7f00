package kd.bos.permission.formplugin.util;

/**
 * 全部功能权限树的节点常量及节点id解析
 */
public class AllFuncPermTreeUtil {

    /**
     * 一级节点的节点类型后缀，与对象节点的 "#entity" 同一格式
     */
    public static final String NODESUFFIX_FIRST = "#first";

    /**
     * 从节点id中提取出实体标识，如 "bd_a@A1#entity" 得到 "bd_a"；没有 '@' 时取 '#' 之前的部分
     *
     * @param nodeId 节点id
     * @return 实体标识
     */
    public static String getEntityNumFromNodeId(String nodeId) {
        int endIndex = nodeId.indexOf('@');
        if (endIndex == -1) {
            endIndex = nodeId.indexOf('#');
        }
        return nodeId.substring(0, endIndex);
    }
}
