/*
 * Base for web tests: it loads the root and MVC Spring contexts and gives each test a MockMvc and
 * a JdbcTemplate on the application's DataSource. It can also run a local HTTP server for the
 * cinema platform calls. The settings pointed at that server go through system properties, which
 * PropertiesUtil reads before application.properties.
 */
package com.jalsano.couponcard;

import static org.springframework.test.web.servlet.setup.MockMvcBuilders.webAppContextSetup;

import javax.sql.DataSource;

import cinemaplatform.CinemaPlatformStub;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.context.WebApplicationContext;

/**
 * The web app's own Spring configuration (root context and DispatcherServlet context) over MariaDB.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({ @ContextConfiguration("classpath:spring-context.xml"), @ContextConfiguration("classpath:spring-mvc.xml") })
public abstract class WebTestBase {

	@Autowired
	private WebApplicationContext wac;

	@Autowired
	private DataSource dataSource;

	protected MockMvc mvc;

	protected JdbcTemplate jdbc;

	private HttpServer platform;

	@Before
	public void setUpMvc() {
		mvc = webAppContextSetup(wac).build();
		jdbc = new JdbcTemplate(dataSource);
	}

	/** Starts the cinema platform stand-in on a free port with these records and points the three settings at it. */
	protected void startPlatform(String data) throws Exception {
		// Test data may use single quotes so it fits in Java strings; they are turned into double
		// quotes before the server gets the data.
		platform = CinemaPlatformStub.start(0, data.replace('\'', '"'));
		// Port 0 lets the server bind any free port, which is read back here to build the URLs.
		String base = "http://127.0.0.1:" + platform.getAddress().getPort();
		System.setProperty("shedule_url", base + "/shedule");
		System.setProperty("sign_key_url", base + "/api");
		System.setProperty("cinema_goods_url", base + "/goods");
	}

	@After
	public void stopPlatform() {
		// Null for tests that never called startPlatform.
		if (platform != null) {
			platform.stop(0);
		}
	}
}
