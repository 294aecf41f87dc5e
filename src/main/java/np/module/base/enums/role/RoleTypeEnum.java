/*
 * Role constants are lowercase, so name() yields lowercase strings directly.
 */
package np.module.base.enums.role;

/**
 * 角色类型
 */
public enum RoleTypeEnum {
    sys_admin,
    team_manager,
    team_member
}
