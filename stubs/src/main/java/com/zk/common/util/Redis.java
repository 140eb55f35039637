// Stand-in for the host platform: Redis client (Jedis pool to redis.host:redis.port, database redis.database).
package com.zk.common.util;

import java.util.List;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class Redis {

	private static Redis instance;

	private final JedisPool pool;

	private Redis() {
		pool = new JedisPool(new redis.clients.jedis.JedisPoolConfig(), PropertiesUtil.getValue("redis.host"),
				Integer.parseInt(PropertiesUtil.getValue("redis.port").trim()), 2000, null,
				Integer.parseInt(PropertiesUtil.getValue("redis.database").trim()));
	}

	public static synchronized Redis getInstance() {
		if (instance == null) {
			instance = new Redis();
		}
		return instance;
	}

	public void rpush(String key, String value) {
		try (Jedis jedis = pool.getResource()) {
			jedis.rpush(key, value);
		}
	}

	public List<String> lrange(String key, long start, long end) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.lrange(key, start, end);
		}
	}

	public void ltrim(String key, long start, long end) {
		try (Jedis jedis = pool.getResource()) {
			jedis.ltrim(key, start, end);
		}
	}
}
