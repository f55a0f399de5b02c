/*
 * Key-value cache with two shared singletons behind one abstract API: a memory store that holds
 * values through soft references, and a disk store that serializes each value into its own file
 * under the app cache directory. The disk store keeps a list of file paths ordered by use, and
 * changes to it happen under a shared lock. get moves a read entry to the tail and put appends new
 * files, so the head is the least recently used. A daemon thread started by its constructor
 * deletes files older than an hour and, once the directory reaches its quota, evicts the oldest
 * half of the list.
 */
package com.selsatix.VJcms.UpLoad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public abstract class CacheStore
{
	/**
	 * Both singletons are built when the class is first initialized, so even calling
	 * inMemoryStore() constructs the disk store, which needs App.instance() to be set already.
	 */
	private static final CacheStore inMemoryCacheStore = new InMemoryCacheStore();
	private static final CacheStore persistentCacheStore = new PersistentCacheStore();

	/**
	 * 返回持久化存储实例
	 */
	public static CacheStore persistentStore()
	{
		return persistentCacheStore;
	}

	/**
	 * 返回内存存储实例
	 */
	public static CacheStore inMemoryStore()
	{
		return inMemoryCacheStore;
	}


	public abstract <T> T get(final String key);

	public abstract <T> T get(final String key, final T defaultValue);

	public abstract <T> void put(final String key, final T value);

	public abstract void remove(final String key);

	public abstract boolean exists(final String key);


	/**
	 * 内存存储
	 */
	private static class InMemoryCacheStore extends CacheStore
	{
		/**
		 * The garbage collector may clear soft references under memory pressure, so a key can
		 * still be present, and exists() can return true, while get returns null.
		 */
		private final ConcurrentHashMap<String, SoftReference<?>> cache;


		public InMemoryCacheStore()
		{
			cache = new ConcurrentHashMap<String, SoftReference<?>>();
		}


		@SuppressWarnings("unchecked")
		@Override
		public <T> T get(final String key)
		{
			final SoftReference<T> ref = (SoftReference<T>) cache.get(key);

			return ref != null ? ref.get() : null;
		}


		@SuppressWarnings("unchecked")
		@Override
		public <T> T get(final String key, final T defaultValue)
		{
			// A missing or cleared entry stores defaultValue and returns it, so later get(key)
			// calls see that value.
			final T value = (T) get(key);

			if (value == null)
			{
				put(key, defaultValue);
			}

			return value != null ? value : defaultValue;
		}


		@Override
		public <T> void put(final String key, final T value)
		{
			cache.put(key, new SoftReference<>(value));
		}


		@Override
		public void remove(final String key)
		{
			cache.remove(key);
		}


		@Override
		public boolean exists(final String key)
		{
			return cache.containsKey(key);
		}

	}


	/**
	 * 磁盘存储
	 */
	private static class PersistentCacheStore extends CacheStore
	{
		/**
		 * 3,600,000 ms is one hour, 120,000 ms is two minutes between passes, and 2,097,152 bytes
		 * is the total size at which eviction starts.
		 */
		private static final long EXPIRATION_TIME = 60 * 60 * 1000;
		private static final long CLEANING_INTERVAL = 2 * 60 * 1000;
		private static final int ROM_QUOTA = 2 * 1024 * 1024;

		private final Pattern pattern;
		private File cacheRoot;
		/**
		 * Absolute paths, head oldest. Only files created by put or read by get are listed, so
		 * files from earlier runs are evicted by expiry, not by quota, until they are read.
		 */
		LinkedList<String> lru;
		final static Object lruLock = new Object();


		public PersistentCacheStore()
		{
			final File cacheRoot = App.instance().getCacheDir();
			this.cacheRoot = cacheRoot;
			this.lru = new LinkedList<String>();
			this.pattern = Pattern.compile(":|/|\\$|\\?|=|\\!|\\*|%|#|@|\\(|\\)|\\+|,|\\{|\\}");

			// 程序后台，并在一个循环中按一定的间隔执行
			final Thread cacheMaintenanceThread = new Thread()
			{
				@Override
				public void run()
				{
					while (true)
					{
						File[] currentFiles = cacheRoot.listFiles();

						// listFiles returns null when the directory is missing or unreadable, and
						// the thread then stops for good.
						if (currentFiles == null)
						{
							break;
						}

						final Date now = new Date();
						//遍历所有文件 删除过期数据
						for (int i = currentFiles.length - 1; i >= 0; i--)
						{
							final File file = currentFiles[i];
							final long elapsedTime = now.getTime() - file.lastModified();

							// Age counts from the last modification, which every put refreshes, so
							// rewriting a key restarts its hour.
							if (elapsedTime >= EXPIRATION_TIME)
							{
								if (!file.delete())
								{
									file.deleteOnExit();
								}

								// 从FIFO中移除文件对应的那条数据
								synchronized (lruLock)
								{
									lru.remove(file.getAbsolutePath());
								}
							}
						}

						currentFiles = cacheRoot.listFiles();

						if (currentFiles == null)
						{
							break;
						}

						//计算大小
						long cacheSize = 0;

						for (int i = 0; i < currentFiles.length; i++)
						{
							cacheSize += currentFiles[i].length();
						}

						//如果大于缓存配额
						if (cacheSize >= ROM_QUOTA)
						{
							synchronized (lruLock)
							{
								// 计算需要移除的数据 默认移除一半
								final int removalCount = (int) (0.5 * lru.size());

								// Half the tracked entries, rounded down, go from the head: with 7
								// entries, (int) 3.5 = 3 of the oldest files are removed, and with one
								// entry none are.
								for (int i = 0; i < removalCount; i++)
								{
									final File file = new File(lru.getFirst());

									if (!file.delete())
									{
										file.deleteOnExit();
									}

									// 从FIFO中移除文件对应的那条数据
									synchronized (lruLock)
									{
										lru.removeFirst();
									}
								}
							}
						}

						try
						{
							Thread.sleep(CLEANING_INTERVAL);
						}
						catch (final InterruptedException ex)
						{
						}
					}
				}
			};

			// As a daemon, the loop never keeps the process alive. An interrupt only cuts the
			// current sleep short.
			cacheMaintenanceThread.setDaemon(true);
			cacheMaintenanceThread.start();

		}


		@SuppressWarnings("unchecked")
		@Override
		public <T> T get(final String key)
		{
			final File file = new File(cacheRoot, escapeFileName(key));

			if (file.exists())
			{
				FileInputStream fis = null;
				ObjectInputStream ois = null;

				try
				{
					fis = new FileInputStream(file);
					ois = new ObjectInputStream(fis);

					final T object = (T) ois.readObject();

					// 将文件对应的那条数据放到fifo的尾端
					final String absolutePath = file.getAbsolutePath();

					synchronized (lruLock)
					{
						lru.remove(absolutePath);
						lru.addLast(absolutePath);
					}

					return object;
				}
				catch (final FileNotFoundException exception)
				{
				}
				catch (final StreamCorruptedException ex)
				{
					// Corrupt or unreadable content deletes the entry so later reads stop failing.
					// A class-not-found error leaves the file in place, and every failure path
					// returns null.
					remove(key);
				}
				catch (final IOException ex)
				{
					remove(key);
				}
				catch (final ClassNotFoundException ex)
				{
				}
				finally
				{
					if (ois != null)
					{
						try
						{
							ois.close();
						}
						catch (final IOException ex)
						{
						}
					}

					if (fis != null)
					{
						try
						{
							fis.close();
						}
						catch (final IOException ex)
						{
						}
					}
				}
			}

			return null;
		}


		@Override
		public <T> T get(final String key, final T defaultValue)
		{
			// Unlike the memory store, a missing value is not written back here.
			final T value = get(key);

			return value != null ? value : defaultValue;
		}


		@Override
		public <T> void put(final String key, final T value)
		{
			final File file = new File(cacheRoot, escapeFileName(key));
			boolean fileIsNew = false;

			try
			{
				// This is true only when the file did not exist, so overwriting a key keeps its
				// list position. An I/O error counts as an existing file.
				fileIsNew = file.createNewFile();
			}
			catch (final IOException e)
			{
				fileIsNew = false;
			}

			FileOutputStream fos = null;
			ObjectOutputStream oos = null;

			try
			{
				// The file is truncated and rewritten. A failed write is swallowed and can leave
				// an empty file, which get later deletes as unreadable.
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);

				oos.writeObject(value);

				// 新文件追加到fifo尾端
				if (fileIsNew)
				{
					synchronized (lruLock)
					{
						if (fileIsNew)
						{
							lru.addLast(file.getAbsolutePath());
						}
					}
				}
			}
			catch (final FileNotFoundException e)
			{
			}
			catch (final IOException e)
			{
			}
			finally
			{
				if (oos != null)
				{
					try
					{
						oos.close();
					}
					catch (final IOException ex)
					{
					}
				}

				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (final IOException ex)
					{
					}
				}
			}
		}


		@Override
		public void remove(final String key)
		{
			final File file = new File(cacheRoot, escapeFileName(key));

			if (file.exists())
			{
				if (!file.delete())
				{
					file.deleteOnExit();
				}

				synchronized (lruLock)
				{
					lru.remove(file.getAbsolutePath());
				}
			}
		}


		@Override
		public boolean exists(final String key)
		{
			return new File(cacheRoot, escapeFileName(key)).exists();
		}


		/**
		 * 将键中不适合作文件名的字符替换为下划线
		 */
		private String escapeFileName(final String key)
		{
			return pattern.matcher(key).replaceAll("_");
		}
	}
	;

}
