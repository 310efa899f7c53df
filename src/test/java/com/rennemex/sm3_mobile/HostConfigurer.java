package com.rennemex.sm3_mobile;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Host class loading, for every Robolectric run (named in
 * src/test/resources/META-INF/services/org.robolectric.config.AndroidConfigurer): android-all
 * holds a few org.apache.http classes of the old platform (its SSLSocketFactory among them)
 * that break the served httpclient's DefaultHttpClient, which MakeArticleActivity uses (a
 * device has the whole legacy library). So org.apache.http is loaded outside the sandbox, from
 * the served jars, which pom.xml puts before android-all. The replacement server (sm3stub) is the
 * host's too: loaded once, outside every sandbox, so that one server serves all test classes.
 */
public class HostConfigurer extends AndroidConfigurer {
	public HostConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
		builder.doNotAcquirePackage("sm3stub.");
	}
}
