-- Field-permission-scheme list: admin 1001 in charge of A1, A2, A3 and A4. Shown: bd_a (A1) and bd_b (A2) under
-- cloud C1, bd_c (A3) under C2. Hidden: bd_n (no permission items), bd_u (A4 not deployed), bd_y (A5 not charged).
INSERT INTO t_stub_setting (fkey, fvalue) VALUES ('PermCommonUtil.showMesIfUserIsNotAdmin', '1001');
INSERT INTO t_meta_bizcloud (fid, fnumber, fname, fseq) VALUES ('C1', 'FI', '财务云', 1), ('C2', 'BD', '基础云', 2), ('C3', 'HR', '人力云', 3);
INSERT INTO t_meta_bizapp (fid, fnumber, fname, fseq, fbizcloudid, fdeploystatus) VALUES ('A1', 'GL', '总账', 1, 'C1', '2'),
  ('A2', 'AP', '应付', 2, 'C1', '2'), ('A3', 'BASE', '基础资料', 1, 'C2', '2'), ('A4', 'DRAFT', '草稿', 1, 'C3', '1'),
  ('A5', 'HRM', '人事', 2, 'C3', '2');
INSERT INTO t_meta_appruntime (fid) VALUES ('A1'), ('A2'), ('A3'), ('A5');
INSERT INTO t_meta_entitydesign (fid, fnumber, fbizappid) VALUES ('E1', 'bd_a', 'A1'), ('E2', 'bd_b', 'A2'), ('E3', 'bd_c', 'A3'),
  ('E4', 'bd_n', 'A1'), ('E5', 'bd_u', 'A4'), ('E6', 'bd_y', 'A5');
INSERT INTO t_meta_entitydesign_l (fid, flocaleid, fname) VALUES ('E1', 'zh_CN', '凭证'), ('E2', 'zh_CN', '应付单'),
  ('E3', 'zh_CN', '物料'), ('E4', 'zh_CN', '无项单'), ('E5', 'zh_CN', '草稿单'), ('E6', 'zh_CN', '人员');
INSERT INTO t_meta_mainentityinfo (fid, fdentityid, fbizappid) VALUES ('bd_a', 'E1', 'A1'), ('bd_b', 'E2', 'A2'), ('bd_c', 'E3', 'A3'),
  ('bd_n', 'E4', 'A1'), ('bd_u', 'E5', 'A4'), ('bd_y', 'E6', 'A5');
INSERT INTO t_perm_permitem (fid, fnumber, fname) VALUES ('P1', 'view', '查看'), ('P2', 'modify', '修改');
INSERT INTO t_perm_functionperm (fdentitytypeid, fentitytypeid, fpermitemid) VALUES ('E1', 'bd_a', 'P1'), ('E1', 'bd_a', 'P2'),
  ('E2', 'bd_b', 'P1'), ('E3', 'bd_c', 'P1'), ('E5', 'bd_u', 'P1'), ('E6', 'bd_y', 'P1');
INSERT INTO t_perm_bizobjapp (fbizappid, fbizobjid) VALUES ('A1', 'bd_a'), ('A2', 'bd_b'), ('A3', 'bd_c'), ('A1', 'bd_n'),
  ('A4', 'bd_u'), ('A5', 'bd_y');
INSERT INTO t_perm_adminapp (fuserid, fappid) VALUES (1001, 'A1'), (1001, 'A2'), (1001, 'A3'), (1001, 'A4');
