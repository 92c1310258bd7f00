-- Demo data of the example: two clouds, three apps, four entities, their permission items, one admin user.
INSERT INTO t_meta_bizcloud (fid, fnumber, fname, fseq) VALUES ('C1', 'FI', '财务云', 1), ('C2', 'BD', '基础云', 2);
INSERT INTO t_meta_bizapp (fid, fnumber, fname, fseq, fbizcloudid) VALUES ('A1', 'GL', '总账', 1, 'C1'), ('A2', 'AP', '应付', 2, 'C1'),
  ('A3', 'BASE', '基础资料', 1, 'C2');
INSERT INTO t_meta_appruntime (fid) VALUES ('A1'), ('A2'), ('A3');
INSERT INTO t_meta_entitydesign (fid, fnumber, fbizappid) VALUES ('E1', 'bd_a', 'A1'), ('E2', 'bd_b', 'A2'), ('E3', 'bd_c', 'A3'),
  ('E0', 'bos_billorgtpl', 'A3');
INSERT INTO t_meta_entitydesign_l (fid, flocaleid, fname) VALUES ('E1', 'zh_CN', '凭证'), ('E2', 'zh_CN', '应付单'), ('E3', 'zh_CN', '物料'),
  ('E0', 'zh_CN', '单据组织模板');
INSERT INTO t_meta_mainentityinfo (fid, fdentityid, fbizappid) VALUES ('bd_a', 'E1', 'A1'), ('bd_b', 'E2', 'A2'), ('bd_c', 'E3', 'A3');
INSERT INTO t_meta_formdesign (fid, fnumber, fbizappid, fentityid) VALUES ('E1', 'bd_a', 'A1', 'E1'), ('E2', 'bd_b', 'A2', 'E2'),
  ('E3', 'bd_c', 'A3', 'E3'), ('E0', 'bos_billorgtpl', 'A3', 'E0');
INSERT INTO t_meta_entityfield (fentitynum, fkey, fname, ftype) VALUES ('bd_a', 'billno', '单据编号', 'text'),
  ('bd_a', 'org', '组织', 'basedata'), ('bd_a', 'amount', '金额', 'decimal'), ('bos_billorgtpl', 'org', '组织', 'basedata');
INSERT INTO t_meta_entityoperation (fentitynum, fkey, ftype, fname) VALUES ('bd_a', 'save', 'save', '保存'), ('bd_a', 'audit', 'audit', '审核');
INSERT INTO t_perm_permitem (fid, fnumber, fname) VALUES ('P1', 'view', '查看'), ('P2', 'modify', '修改');
INSERT INTO t_perm_functionperm (fdentitytypeid, fentitytypeid, fpermitemid) VALUES ('E1', 'bd_a', 'P1'), ('E1', 'bd_a', 'P2'),
  ('E2', 'bd_b', 'P1'), ('E3', 'bd_c', 'P1');
INSERT INTO t_perm_bizobjapp (fbizappid, fbizobjid) VALUES ('A1', 'bd_a'), ('A2', 'bd_b'), ('A3', 'bd_c');
INSERT INTO t_sec_user (fid, fusertype) VALUES (1001, '1');
INSERT INTO t_stub_setting (fkey, fvalue) VALUES ('PermCommonUtil.showMesIfUserIsNotAdmin', '1001');
INSERT INTO t_perm_adminapp (fuserid, fappid) VALUES (1001, 'A1'), (1001, 'A2'), (1001, 'A3');
INSERT INTO t_perm_userperm (fuserid, fentitynum, fpermitemid) VALUES (1001, 'perm_operationruleassign', '47156aff000000ac'),
  (1001, 'perm_operationruleassign', '4715a0df000000ac'), (1001, 'perm_operationruleassign', '4715e1f1000000ac');
