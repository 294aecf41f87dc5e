/*
 * Base class for database-backed Spring Boot tests. The datasource URL comes from the
 * NP_TEST_DB_URL property or environment variable, with a local default. Every table is emptied
 * before each test and the security context is cleared after it, and subclasses call login to act
 * as a given user.
 */
package np;

import jakarta.annotation.Resource;

import np.framework.security.core.LoginUser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 测试基类：应用上下文连到测试库 np_test，每个用例前清空全部表，行都会提交
 */
@SpringBootTest(properties = "spring.datasource.url=${NP_TEST_DB_URL:jdbc:mariadb://localhost:3306/np_test?createDatabaseIfNotExist=true}")
public abstract class DbTestSupport {

    @Resource
    protected JdbcTemplate jdbcTemplate;

    @BeforeEach
    void clearTables() {
        // Table names come from SHOW TABLES, so a new table is cleared with no change here; since
        // rows are committed, this delete is what isolates one test from the last.
        jdbcTemplate.queryForList("SHOW TABLES", String.class)
                .forEach(table -> jdbcTemplate.execute("DELETE FROM " + table));
    }

    @AfterEach
    void logout() {
        // With the default thread-local strategy, this keeps a login set by one test from leaking
        // into the next test on the same thread.
        SecurityContextHolder.clearContext();
    }

    protected void login(Long id, String userUid) {
        LoginUser loginUser = new LoginUser();
        loginUser.setId(id);
        loginUser.setUserUid(userUid);
        // The principal carries both the numeric id and the string uid; the user tests expect a
        // non-null uid to decide who is logged in ahead of the id.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(loginUser, null));
    }
}
