-- 建表脚本：每个数据对象一张表，启动时执行（表已存在则跳过）

-- 患者待办记录
CREATE TABLE IF NOT EXISTS patients_wx_todo_record (
  id varchar(64) NOT NULL,
  event_id varchar(255),
  event_type varchar(32),
  user_id varchar(255),
  execution_time datetime,
  status varchar(255),
  hosp_id varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 医院机构
CREATE TABLE IF NOT EXISTS hospital_org (
  id varchar(64) NOT NULL,
  org_name varchar(255),
  org_domain varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 医院部门
CREATE TABLE IF NOT EXISTS hospital_dept (
  id varchar(64) NOT NULL,
  hosp_id varchar(255),
  name varchar(255),
  wechat_id varchar(255),
  parent_id varchar(255),
  dept_order int,
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 医院用户
CREATE TABLE IF NOT EXISTS hospital_user (
  id varchar(64) NOT NULL,
  user_id bigint,
  hosp_id varchar(255),
  name varchar(255),
  wechat_id varchar(255),
  status varchar(255),
  department varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 医院用户与共享微信用户关联
CREATE TABLE IF NOT EXISTS hospital_user_wx_user (
  id varchar(64) NOT NULL,
  user_id varchar(255),
  patients_user_id varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 病区与团队关联
CREATE TABLE IF NOT EXISTS education_ward_ref (
  id varchar(64) NOT NULL,
  ward_code varchar(255),
  team_id varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 患者
CREATE TABLE IF NOT EXISTS patients (
  id varchar(64) NOT NULL,
  name varchar(255),
  wx_user_id varchar(255),
  archive_type varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 患者所属团队
CREATE TABLE IF NOT EXISTS patients_team (
  id varchar(64) NOT NULL,
  patient_id varchar(255),
  team_id varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 患者微信用户
CREATE TABLE IF NOT EXISTS patients_wx_users (
  id varchar(64) NOT NULL,
  nickname varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 患者住院记录
CREATE TABLE IF NOT EXISTS patient_in_hosp_record (
  id varchar(64) NOT NULL,
  patient_id varchar(255),
  ward_code varchar(255),
  status_code varchar(255),
  status varchar(255),
  admit_date datetime,
  discharge_date datetime,
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 问卷库
CREATE TABLE IF NOT EXISTS questionnaire_lib (
  id varchar(64) NOT NULL,
  hosp_id varchar(255),
  team_id varchar(255),
  name varchar(255),
  type varchar(32),
  status varchar(255),
  send_num int DEFAULT 0,
  reclaim_num int DEFAULT 0,
  content_text text,
  content_data text,
  cover_url varchar(255),
  result_show varchar(255),
  score_show varchar(255),
  stats_sort_info text,
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 患者问卷（一次发送）
CREATE TABLE IF NOT EXISTS questionnaire_patient (
  id varchar(64) NOT NULL,
  ques_id varchar(255),
  patient_id varchar(255),
  patient_name varchar(255),
  wx_user_id varchar(255),
  team_id varchar(255),
  event_id varchar(255),
  sender varchar(255),
  send_time datetime,
  send_type varchar(255),
  source varchar(255),
  status varchar(255) DEFAULT '0',
  submit_time datetime,
  submit_user_id varchar(255),
  submit_user_type varchar(32),
  total_score int,
  write_duration int,
  result text,
  detail text,
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 问卷答题详情
CREATE TABLE IF NOT EXISTS questionnaire_result_info (
  id varchar(64) NOT NULL,
  ques_patient_id varchar(255),
  ques_id varchar(255),
  patient_id varchar(255),
  question_num int,
  question text,
  answer text,
  score varchar(255),
  supplement text,
  positive varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 问卷子结果
CREATE TABLE IF NOT EXISTS questionnaire_patient_result (
  id varchar(64) NOT NULL,
  ques_patient_id varchar(255),
  result_type varchar(255),
  score double,
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 量表评估记录
CREATE TABLE IF NOT EXISTS questionnaire_assessment_record (
  id varchar(64) NOT NULL,
  ques_patient_id varchar(255),
  ques_id varchar(255),
  patient_id varchar(255),
  type varchar(255),
  score double,
  result text,
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 问卷结果规则
CREATE TABLE IF NOT EXISTS questionnaire_rule_info (
  id varchar(64) NOT NULL,
  ques_id varchar(255),
  min_score double,
  max_score double,
  result text,
  detail text,
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 问卷统计记录
CREATE TABLE IF NOT EXISTS questionnaire_stats_record (
  id varchar(64) NOT NULL,
  ques_id varchar(255),
  team_id varchar(255),
  source_type varchar(32),
  stats_time datetime,
  send_num int,
  reclaim_num int,
  withdraw_num int,
  score double,
  total_score double,
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 用户角色
CREATE TABLE IF NOT EXISTS role_dict (
  id varchar(64) NOT NULL,
  user_id varchar(255),
  role_type varchar(255),
  auths text,
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 标签库
CREATE TABLE IF NOT EXISTS tag_lib (
  id varchar(64) NOT NULL,
  name varchar(255),
  is_base_archive varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 标签值
CREATE TABLE IF NOT EXISTS tag_lib_record (
  id varchar(64) NOT NULL,
  parent_code varchar(255),
  name varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 患者标签记录
CREATE TABLE IF NOT EXISTS tag_operate_stats_record (
  id varchar(64) NOT NULL,
  patient_id varchar(255),
  tag_lib_id varchar(255),
  tag_lib_record_id varchar(255),
  tag_lib_record_value varchar(255),
  status int,
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 团队
CREATE TABLE IF NOT EXISTS team (
  id varchar(64) NOT NULL,
  hosp_id varchar(255),
  name varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- 团队成员
CREATE TABLE IF NOT EXISTS team_members (
  id varchar(64) NOT NULL,
  team_id varchar(255),
  user_id varchar(255),
  create_time datetime DEFAULT CURRENT_TIMESTAMP,
  update_time datetime DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  creator varchar(64),
  updater varchar(64),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;
