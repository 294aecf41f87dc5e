/*
 * Boots the Spring application, scans the listed package for MyBatis mapper interfaces, and
 * registers one interceptor bean that adds pagination to mapper queries.
 */
package np;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 随访问卷服务启动类
 */
@SpringBootApplication
@MapperScan("np.module.base.dal.mysql")
public class NpServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(NpServerApplication.class, args);
    }

    /**
     * 分页插件
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Pagination SQL is generated for the MariaDB dialect, so paged selects get that dialect's
        // limit clause.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }
}
