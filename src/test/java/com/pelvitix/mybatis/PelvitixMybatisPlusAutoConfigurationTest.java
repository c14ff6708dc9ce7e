/*
 * Checks what the Pelvitix MyBatis-Plus auto-configuration asserts. In a full Boot context over an
 * `item` table, mapper calls are paged, with page size capped at 5000. Updates are optimistically
 * locked through `@Version`, and a delete with no condition is refused. Separate runner tests
 * check that the configuration steps aside for a user-defined `MybatisPlusInterceptor` and stays
 * off when the MyBatis-Plus starter's auto-configuration class is absent.
 */
package com.pelvitix.mybatis;

import com.baomidou.mybatisplus.annotation.Version;
import com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.apache.ibatis.annotations.Mapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.test.context.jdbc.Sql;

import static org.assertj.core.api.Assertions.*;

@SpringBootTest
class PelvitixMybatisPlusAutoConfigurationTest {
    // No component scan: the auto-configuration comes through its imports file.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    static class Item {
        Integer id;
        @Version
        Integer version;
    }

    @Mapper
    interface ItemMapper extends BaseMapper<Item> {
    }

    @Autowired
    ItemMapper mapper;

    ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(PelvitixMybatisPlusAutoConfiguration.class));

    @Test
    @Sql(statements = {"create table item(id int, version int)", "insert into item values (1, 0), (2, 0), (3, 0)"})
    void interceptsMapperCalls() {
        var page = mapper.selectPage(new Page<>(1, 2), null);
        assertThat(page.getRecords()).hasSize(2);
        assertThat(page.getTotal()).isEqualTo(3);
        // Asking for 9000 rows comes back with size 5000, showing the cap.
        assertThat(mapper.selectPage(new Page<>(1, 9000), null).getSize()).isEqualTo(5000);
        // Both copies read version 0; the first update moves the row to version 1, so the stale
        // copy's `where version = 0` matches no row.
        Item first = mapper.selectById(1), stale = mapper.selectById(1);
        assertThat(mapper.updateById(first)).isEqualTo(1);
        assertThat(mapper.updateById(stale)).isZero();
        assertThatThrownBy(() -> mapper.delete(null));
        // All three rows remain, so the rejected delete removed nothing.
        assertThat(mapper.selectCount(null)).isEqualTo(3);
    }

    @Test
    void backsOff() {
        // A user bean with no inner interceptors; an empty list proves it was not replaced by the
        // auto-configured one.
        runner.withBean("own", MybatisPlusInterceptor.class).run(context ->
                assertThat(context.getBean(MybatisPlusInterceptor.class).getInterceptors()).isEmpty());
    }

    @Test
    void needsStarter() {
        // Hiding this class makes the on-class condition fail.
        runner.withClassLoader(new FilteredClassLoader(MybatisPlusAutoConfiguration.class)).run(context ->
                assertThat(context).doesNotHaveBean(MybatisPlusInterceptor.class));
    }
}
