// Tests of DicService's typed getters and their defaults.
package tech.evrivia.standard.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.jupiter.api.Test;

import tech.evrivia.standard.dao.DicItemRepo;
import tech.evrivia.standard.model.DicItem;

class DicServiceTest {

    /**
     * Built with new instead of by Spring, so the constructor wires the self reference and the
     * repository by hand.
     */
    private final DicService dic = new DicService();

    DicServiceTest() {
        // Any call the service makes through self then reaches this same instance.
        dic.self = dic;
        dic.dicItemRepo = mock(DicItemRepo.class);
        // The catch-all stub returns no row, so "missing" keys and platform "q" read as absent.
        when(dic.dicItemRepo.findByPlatformAndKey(anyString(), anyString())).thenReturn(Optional.empty());
        // Each raw value is stored under platform "p" and the key "k" plus its trimmed form, so "
        // 1.5 " keeps its spaces under "k1.5".
        for (String value : new String[] { "", " 1.5 ", "12", "12.5", "TRUE", "yes", "text" }) {
            when(dic.dicItemRepo.findByPlatformAndKey("p", "k" + value.trim())).thenReturn(Optional.of(new DicItem("p", "k", value)));
        }
    }

    @Test
    void typedGettersParseOrFallBackToTheDefault() {
        assertThat(dic.getString("p", "ktext", "d")).isEqualTo("text");
        assertThat(dic.getString("p", "k", "d")).isEqualTo("d");
        assertThat(dic.getString("p", "missing", "d")).isEqualTo("d");
        // The stored value " 1.5 " has spaces around it, so the expected 1.5 needs the getter to
        // trim before parsing.
        assertThat(dic.getFloat("p", "k1.5", 9f)).isEqualTo(1.5f);
        assertThat(dic.getFloat("p", "ktext", 9f)).isEqualTo(9f);
        assertThat(dic.getInt("p", "k12", 9)).isEqualTo(12);
        // "12.5" is no integer, so the default 9 comes back rather than a truncated 12.
        assertThat(dic.getInt("p", "k12.5", 9)).isEqualTo(9);
        assertThat(dic.getInt("p", "missing", 9)).isEqualTo(9);
        assertThat(dic.getBoolean("p", "kTRUE", false)).isTrue();
        // "TRUE" gives true, but "yes" gives false despite the default true: a present value is
        // parsed instead of falling back.
        assertThat(dic.getBoolean("p", "kyes", true)).isFalse();
        assertThat(dic.getBoolean("p", "missing", true)).isTrue();
        // getValue takes no default and gives null when no row exists.
        assertThat(dic.getValue("q", "k12")).isNull();
    }
}
