/*
 * Queries and feeds an Alibaba Cloud OpenSearch app for tomato content. After injection, init
 * binds the client bean named in configuration and builds a shared search Config returning id and
 * type as JSON. search copies that config with paging, adds a name query, an optional type and
 * attribute filter and a fixed sort, then parses the JSON reply with Gson. Pushes serialize
 * templates to JSON and send them to the configured app and table, returning false on failure
 * rather than throwing. main and create wire the service in a standalone Spring context for manual
 * runs.
 */
package com.jz.jar.search.service;

import com.aliyun.opensearch.DocumentClient;
import com.aliyun.opensearch.OpenSearchClient;
import com.aliyun.opensearch.SearcherClient;
import com.aliyun.opensearch.sdk.generated.OpenSearch;
import com.aliyun.opensearch.sdk.generated.commons.OpenSearchClientException;
import com.aliyun.opensearch.sdk.generated.commons.OpenSearchException;
import com.aliyun.opensearch.sdk.generated.commons.OpenSearchResult;
import com.aliyun.opensearch.sdk.generated.search.Config;
import com.aliyun.opensearch.sdk.generated.search.Order;
import com.aliyun.opensearch.sdk.generated.search.SearchFormat;
import com.aliyun.opensearch.sdk.generated.search.SearchParams;
import com.aliyun.opensearch.sdk.generated.search.Sort;
import com.aliyun.opensearch.sdk.generated.search.SortField;
import com.aliyun.opensearch.sdk.generated.search.general.SearchResult;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;
import com.jz.common.utils.collection.ArrayMapTools;
import com.jz.common.utils.json.GsonTools;
import com.jz.common.utils.text.StringTools;
import com.jz.jar.media.enums.PlaylistType;
import com.jz.jar.search.entity.business.tomato.ETomatoSearchBean;
import com.jz.jar.search.entity.business.tomato.TomatoSearchType;
import com.jz.jar.search.entity.push.AliOpenSearchPushTemplate;
import com.jz.jar.search.entity.result.AliOpenSearchBaseResult;
import com.jz.jar.search.entity.result.AliOpenSearchResult;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.stereotype.Service;

@Service
public class TomatoSearchService extends AbstractOpenSearchService {

    private static Logger               logger = LoggerFactory.getLogger(TomatoSearchService.class);

    @Value("${aliyun.open.search.tomato.client.name}")
    private String                      clientName;
    
    @Value("${aliyun.open.search.tomato.app.name}")
    private String                      appName;

    @Value("${aliyun.open.search.tomato.table.name}")
    private String                      tableName;
    
    /**
     * Static, so it is shared by every instance; init writes it and search only reads it.
     */
    private static Config               config;
    
    /**
     * The type token keeps the generic parameter, so Gson builds ETomatoSearchBean items instead
     * of plain maps.
     */
    private static final Type           type          = new TypeToken<AliOpenSearchBaseResult<ETomatoSearchBean>>() {}.getType();

    /**
     * Runs after injection, so clientName, appName and the inherited applicationContext are
     * already set when superInit and Config use them.
     */
    @PostConstruct
    public void init() {
        superInit(clientName);
        config = new Config(Lists.newArrayList(appName));
        config.setSearchFormat(SearchFormat.JSON);
        config.setFetchFields(Lists.newArrayList("id", "type"));
    }
    
    public AliOpenSearchResult<ETomatoSearchBean> search(String name, PlaylistType filterType, Collection<String> attrs, int start, int size) throws OpenSearchException, OpenSearchClientException {
        SearcherClient searcherClient = new SearcherClient(openSearchClient);

        // Paging is set on a copy of the static config, so concurrent searches keep their own page.
        Config pageConfig = config.deepCopy().setStart(start).setHits(size);

        SearchParams searchParams = new SearchParams(pageConfig);
        // Backslashes and single quotes in the name are escaped before quoting, e.g. O'Neil
        // becomes name:'O\'Neil'.
        searchParams.setQuery("name:'" + escapeQuoted(name, '\'') + "'");
        StringBuffer filter = new StringBuffer();
        // A video filter selects the video playlist and video types; any other non-null type
        // selects the two image-text types, joined by | inside in(type, "...").
        if (null != filterType) {
            filter.append("in(type, \"");
            if (PlaylistType.video == filterType) {
                filter.append(TomatoSearchType.video_playlist).append("|").append(TomatoSearchType.video);
            } else {
                filter.append(TomatoSearchType.img_txt_playlist).append("|").append(TomatoSearchType.img_txt);
            }
            filter.append("\")");
        }
        // Each id adds attrs="id" joined by AND, so every listed attribute is required; e.g. video
        // with ids a and b gives in(type, "...") AND attrs="a" AND attrs="b".
        if (ArrayMapTools.isNotEmpty(attrs)) {
            if (filter.length() > 0) {
                filter.append(" AND ");
            }
            for (String attrId : attrs) {
                filter.append("attrs=\"").append(escapeQuoted(attrId, '"')).append("\"").append(" AND ");
            }
            // drop the trailing " AND "
            filter.delete(filter.length() - 5, filter.length());
        }
        // With no type and no attributes the filter stays empty and no filter clause is sent.
        if (filter.length() > 0) {
            searchParams.setFilter(filter.toString());
        }
        // Results are ordered by type ascending first, then timer descending, then RANK descending
        // to break ties.
        Sort sorter = new Sort();
        sorter.addToSortFields(new SortField("type", Order.INCREASE));
        sorter.addToSortFields(new SortField("timer", Order.DECREASE));
        sorter.addToSortFields(new SortField("RANK", Order.DECREASE));
        searchParams.setSort(sorter);
        SearchResult searchResult = searcherClient.execute(searchParams);
        
        // getResult holds the raw JSON body; only its inner result object is returned.
        AliOpenSearchBaseResult<ETomatoSearchBean> gsonResult = GsonTools.gson.fromJson(searchResult.getResult(), type);
         
        return gsonResult.getResult();
    }

    /**
     * Puts a backslash before each backslash or chosen quote and copies other characters; e.g.
     * a"b\ with quote '"' becomes a\"b\\. A null value is returned as null.
     */
    private static String escapeQuoted(String value, char quote) {
        if (null == value) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == quote) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A null or empty list counts as success without contacting the service.
     */
    public boolean searchPushCommand(List<AliOpenSearchPushTemplate<ETomatoSearchBean>> pojos) {
        if (ArrayMapTools.isEmpty(pojos)) {
            return true;
        }
        return searchPushCommand(GsonTools.gson.toJson(pojos));
    }

    @Override
    public boolean searchPushCommand(String docs) {
        // An empty payload is likewise treated as nothing to push and reports success.
        if (StringTools.isEmpty(docs)) {
            return true;
        }
        DocumentClient documentClient = new DocumentClient(openSearchClient);
        try {
            OpenSearchResult osr = documentClient.push(docs, appName, tableName);
            // Success only when the service's result text equals "true" ignoring case; otherwise
            // the payload and reply are logged and false is returned, as it is for caught client
            // exceptions.
            if (osr.getResult().equalsIgnoreCase("true")) {
                return true;
            } else {
                logger.error("add doc failed, infos : {}, result : {}", docs, osr.getResult());
            }
        } catch (OpenSearchException | OpenSearchClientException e) {
            logger.error(e.getMessage(), e);
        }
        return false;
    }
    
    public static void main(String[] args) throws OpenSearchException, OpenSearchClientException {
        // The host comes from a system property, falling back to the given endpoint; then the
        // first ten video hits for the name are printed as JSON.
        TomatoSearchService ts = create(System.getProperty("aliyun.open.search.host", "http://opensearch-cn-beijing.aliyuncs.com"));
        AliOpenSearchResult<ETomatoSearchBean> search = ts.search("娃", PlaylistType.video, Arrays.asList("a", "b"), 0, 10);
        System.out.println("result : "+GsonTools.gson.toJson(search));
    }

    /**
     * Spring creates the service as a host application does, so @Value, @Autowired and init run.
     */
    static TomatoSearchService create(String host) {
        String accessKeyId = "YOUR_ACCESS_KEY_ID";
        String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
        OpenSearch openSearch = new OpenSearch(accessKeyId, accessKeySecret, host);
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // Added first, so these values take precedence when the @Value fields are resolved.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("tomato", ImmutableMap.<String, Object>of(
                "aliyun.open.search.tomato.client.name", "tomatoOpenSearchClient",
                "aliyun.open.search.tomato.app.name", "tomato_app_test",
                "aliyun.open.search.tomato.table.name", "tomato_context_resources")));
        // Registered under the same name as the client.name property, so superInit finds this
        // bean.
        context.registerBean("tomatoOpenSearchClient", OpenSearchClient.class, () -> new OpenSearchClient(openSearch));
        context.registerBean(TomatoSearchService.class);
        // Refresh creates the beans, injects fields and runs init before the service is returned.
        context.refresh();
        return context.getBean(TomatoSearchService.class);
    }
}
