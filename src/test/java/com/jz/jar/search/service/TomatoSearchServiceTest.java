/*
 * Tests the search service against the in-memory OpenSearch stub, which is started once for the
 * class on a free loopback port. Documents are pushed as add commands, then searched by a name
 * term, a playlist type and attribute ids, with an item offset and a count. The stub keeps
 * documents in a static map, so they persist from one test to the next, and each test uses names
 * that the other tests' searches cannot match.
 */
package com.jz.jar.search.service;

import static org.junit.Assert.*;

import com.jz.jar.media.enums.PlaylistType;
import com.jz.jar.search.entity.business.tomato.ETomatoSearchBean;
import com.jz.jar.search.entity.business.tomato.TomatoSearchType;
import com.jz.jar.search.entity.push.AliOpenSearchPushTemplate;
import com.jz.jar.search.entity.result.AliOpenSearchResult;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import opensearch.OpenSearchStub;

import org.junit.BeforeClass;
import org.junit.Test;

public class TomatoSearchServiceTest {

    private static TomatoSearchService  service;

    @BeforeClass
    public static void start() throws Exception {
        HttpServer server = OpenSearchStub.start(0);
        service = TomatoSearchService.create("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void searchFindsPushedDocumentsSortedAndPaged() throws Exception {
        // Of these seven, only v1, v2, v4 and v5 should match: v3 lacks attribute b, t1 is img_txt
        // rather than a video kind, and the name of v6 has no 娃.
        assertTrue(service.searchPushCommand(Arrays.asList(
                add("v1", "娃娃", TomatoSearchType.video, 1L, "a", "b"),
                add("v2", "小娃", TomatoSearchType.video_playlist, 9L, "b", "a"),
                add("v3", "娃", TomatoSearchType.video, 5L, "a"),
                add("v4", "娃娃娃", TomatoSearchType.video, 1L, "a", "b", "c"),
                add("v5", "娃", TomatoSearchType.video, 5L, "c", "a", "b"),
                add("t1", "娃", TomatoSearchType.img_txt, 5L, "a", "b"),
                add("v6", "大人", TomatoSearchType.video, 5L, "a", "b"))));
        AliOpenSearchResult<ETomatoSearchBean> result = service.search("娃", PlaylistType.video, Arrays.asList("a", "b"), 0, 10);
        // The video hits come before v2, which is video_playlist. Among them v5, with timer 5,
        // leads, and v4 precedes v1 because 娃 occurs three times in its name against two.
        assertEquals(Arrays.asList("v5", "v4", "v1", "v2"), ids(result));
        assertEquals(TomatoSearchType.video_playlist, result.getItems().get(3).getType());
        // concurrent searches each get their own page
        ExecutorService pool = Executors.newFixedThreadPool(4);
        // Each task fetches the single hit at offset i % 4, so if concurrent searches interfered,
        // some task would get the wrong id.
        List<Future<List<String>>> pages = IntStream.range(0, 400).mapToObj(i -> pool.submit(() -> ids(service.search("娃", PlaylistType.video, Arrays.asList("a", "b"), i % 4, 1)))).collect(Collectors.toList());
        for (int i = 0; i < 400; i++) {
            assertEquals(ids(result).subList(i % 4, i % 4 + 1), pages.get(i).get());
        }
        // The fourth argument is an item offset, not a page number: offset 1 with count 2 gives
        // the second and third hits, v4 and v1.
        result = service.search("娃", PlaylistType.video, Arrays.asList("a", "b"), 1, 2);
        assertEquals(Arrays.asList("v4", "v1"), ids(result));
        // The total counts all four matches, not just the two returned.
        assertEquals(4, (int) result.getTotal());
    }

    @Test
    public void searchEscapesTheNameAndFiltersOnlyWhatIsGiven() throws Exception {
        service.searchPushCommand(Arrays.asList(
                add("q1", "番茄's \\炒蛋", TomatoSearchType.video, 1L),
                add("q2", "番茄汤", TomatoSearchType.img_txt_playlist, 2L, "x"),
                add("q3", "番茄", TomatoSearchType.img_txt, 3L),
                add("q4", "番茄", TomatoSearchType.video_playlist, 4L)));
        // The term holds a quote and a backslash. It finds q1 only if the service escapes both,
        // because the stub reads the term up to the first unescaped quote.
        assertEquals(Arrays.asList("q1"), ids(service.search("'s \\", null, null, 0, 10)));
        // A null type and an empty attribute list add no filter, so all four 番茄 names match, here
        // ordered by type name.
        assertEquals(Arrays.asList("q3", "q2", "q1", "q4"), ids(service.search("番茄", null, Collections.emptyList(), 0, 10)));
        // img_txt selects both img_txt and img_txt_playlist documents.
        assertEquals(Arrays.asList("q3", "q2"), ids(service.search("番茄", PlaylistType.img_txt, null, 0, 10)));
    }

    @Test
    public void pushSendsRawJsonAndReportsRefusals() throws Exception {
        assertTrue(service.searchPushCommand("[{\"cmd\":\"add\",\"fields\":{\"id\":\"r1\",\"name\":\"生菜\",\"type\":\"img_txt\"}}]"));
        assertEquals(Arrays.asList("r1"), ids(service.search("生菜", null, null, 0, 10)));
        // An unknown cmd makes the stub answer with status FAIL, which the push reports as false.
        assertFalse(service.searchPushCommand("[{\"cmd\":\"drop\",\"fields\":{\"id\":\"r1\"}}]"));
        // nothing listens there, so only a push that sends no request succeeds
        TomatoSearchService unreachable = TomatoSearchService.create("http://127.0.0.1:1");
        assertTrue(unreachable.searchPushCommand(Collections.emptyList()));
        assertTrue(unreachable.searchPushCommand(""));
    }

    private static AliOpenSearchPushTemplate<ETomatoSearchBean> add(String id, String name, TomatoSearchType type, Long timer, String... attrs) {
        return new AliOpenSearchPushTemplate<>("add", new ETomatoSearchBean().setId(id).setName(name).setType(type).setTimer(timer).setAttrs(Arrays.asList(attrs)));
    }

    private static List<String> ids(AliOpenSearchResult<ETomatoSearchBean> result) {
        return result.getItems().stream().map(ETomatoSearchBean::getId).collect(Collectors.toList());
    }
}
