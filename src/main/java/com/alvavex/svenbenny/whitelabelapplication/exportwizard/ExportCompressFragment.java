/*
 * Runs the export wizard's compress step. For each product chosen on select_albums_page, it writes
 * an export.xml into the product directory with a hashed app key and the issue details, then
 * compresses that directory into Documents/<issueId>.mib on external storage. Products pass
 * through a queue one at a time: compressNext starts the head, and compress events arrive on the
 * main thread through EventBus. Each event updates the CompressProgress for currentProductKey, and
 * a success dequeues the product and schedules the next call. progressByKey is shared with the
 * list adapter, is saved with the queue in instance state, and once the queue is empty the page
 * data gets done set to true.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.magpluswizard.ui.WizardPageFragment;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.utils.CompressTask;
import com.alvavex.svenbenny.mibkit.utils.MibCompressor;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.ExportWizardCompressEvent;
import com.serendipity.voguethailand.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ExportCompressFragment extends WizardPageFragment implements ModelCallbacks {
	static final String TAG = ExportCompressFragment.class.getSimpleName();
	/**
	 * Computed once, when the class loads, as the Documents folder under the external storage root
	 * with a trailing separator.
	 */
	private static final String exportDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "Documents" + File.separator;
	ArrayList<ProductInfo> selectedProducts;
	/**
	 * Keyed by product directory path. The event handler and the adapter write to it; rows and
	 * saved state read from it.
	 */
	HashMap<String, CompressProgress> progressByKey = new HashMap<>();
	HashMap<String, CompressViewHolder> viewHolderByKey = new HashMap<>();
	private ExportCompressAdapter adapter;
	/**
	 * Null until a compressNext call finds storage mounted. Its head is the product being
	 * compressed and is removed only after a successful result.
	 */
	private Queue<ProductInfo> compressQueue;
	/**
	 * Created once and reused for every product, with its paths reset before each run.
	 */
	private MibCompressor compressor;
	/**
	 * Directory path of the product now compressing; compress events are ignored while it is null.
	 */
	private String currentProductKey;
	private ListView listView;

	public static ExportCompressFragment newInstance(String string) {
		Bundle bundle = new Bundle();
		bundle.putString("key", string);
		ExportCompressFragment exportCompressFragment = new ExportCompressFragment();
		exportCompressFragment.setArguments(bundle);
		return exportCompressFragment;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers for page changes from the wizard model and for compress events from the
		// default EventBus; the EventBus registration is undone in onDetach.
		this.callbacks.getWizardModel().registerListener(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated fragment restores anything; on a first creation, onCreateView loads the
		// selection.
		if (savedInstanceState != null) {
			if (this.selectedProducts == null) {
				// The progress entries below are built per selected product, so the selection must
				// be loaded first.
				this.selectedProducts = this.callbacks.getPage("select_albums_page").getData().getParcelableArrayList("selected");
				if (this.selectedProducts == null) {
					this.selectedProducts = new ArrayList<ProductInfo>();
				}
			}
			Bundle stringBundle = savedInstanceState.getBundle("list_item_infos");
			if (stringBundle != null) {
				// Every selected product gets an entry, with zeros for any path that was not
				// saved.
				Iterator<ProductInfo> iterator = this.selectedProducts.iterator();
				while (iterator.hasNext()) {
					ProductInfo productInfo = iterator.next();
					CompressProgress compressProgress = new CompressProgress(this);
					// Restores the per-product values saved in onSaveInstanceState(Bundle), keyed
					// "<path>_progress", "_max" and "_processed".
					compressProgress.progress = stringBundle.getInt(productInfo.directoryPath + "_progress", 0);
					compressProgress.max = stringBundle.getInt(productInfo.directoryPath + "_max", 0);
					compressProgress.processed = stringBundle.getLong(productInfo.directoryPath + "_processed", 0L);
					this.progressByKey.put(productInfo.directoryPath, compressProgress);
				}
			}
			ArrayList<ProductInfo> arrayList = savedInstanceState.getParcelableArrayList("compress_queue");
			if (arrayList != null) {
				// With a restored queue, compressNext skips the storage check and resumes from the
				// saved head.
				this.compressQueue = new LinkedList<ProductInfo>(arrayList);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		if (this.selectedProducts == null) {
			this.selectedProducts = this.callbacks.getPage("select_albums_page").getData().getParcelableArrayList("selected");
			if (this.selectedProducts == null) {
				this.selectedProducts = new ArrayList<ProductInfo>();
			}
		}
		View view = layoutInflater.inflate(R.layout.export_wizard_page_compress, viewGroup, false);
		this.listView = (ListView) view.findViewById(R.id.exportCompressListView);
		// Image loading pauses while the list is scrolled or flung.
		this.listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		this.adapter = new ExportCompressAdapter(this, this.getActivity(), R.layout.export_wizard_page_compress_item,
				this.selectedProducts);
		this.listView.setAdapter(this.adapter);
		return view;
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
		// A compression still in progress is shut down when the fragment leaves its activity.
		if (this.compressor != null && this.compressor.isRunning()) {
			this.compressor.shutdown();
		}
	}

	public final void compressNext() {
		// With nothing selected, the else branch marks the page done at once.
		if (this.selectedProducts.size() > 0) {
			// Only a call that finds no queue builds one, and only when storage is mounted. A
			// read-only or other state shows a toast and leaves the queue null, so the next call
			// checks again.
			if (this.compressQueue == null) {
				String state = Environment.getExternalStorageState();
				// These strings are the Environment.MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY
				// values.
				if (!(state.equals("mounted"))) {
					if (state.equals("mounted_ro")) {
						Logger.log(TAG, "External is mounted but read only");
						Toast.makeText(this.getActivity(), this.getResources().getString(R.string.export_externalMedia_state_read_only), Toast.LENGTH_LONG).show();
						return;
					} else {
						Logger.log(TAG, "External is in unknown state: " + state);
						Toast.makeText(this.getActivity(), this.getResources().getString(R.string.export_externalMedia_state_unknown), Toast.LENGTH_LONG).show();
						return;
					}
				}
				Logger.log(TAG, "External is mounted");
				this.compressQueue = new LinkedList<ProductInfo>(this.selectedProducts);
			} else {
				// An empty queue means every product has finished, so done is stored in the page
				// data and the page is told its data changed.
				if (this.compressQueue.isEmpty()) {
					page.getData().putBoolean("done", true);
					page.notifyDataChanged();
					return;
				}
			}
			// peek, not poll: the product stays at the head until a successful done event removes
			// it.
			ProductInfo productInfo = this.compressQueue.peek();
			this.currentProductKey = productInfo.directoryPath;
			// For issueId 42 this is <external root>/Documents/42.mib. mkdirs creates that path
			// and any missing parents.
			String mibPath = exportDirectory + productInfo.issueId + ".mib";
			new File(mibPath).mkdirs();
			// If export.xml cannot be written, nothing is compressed and nothing schedules another
			// step.
			if (!(this.writeExportXml(productInfo.directoryPath, productInfo))) {
				Logger.log(TAG, "Unable to create export.xml in path " + productInfo.directoryPath);
			} else {
				if (this.compressor == null) {
					this.compressor = new MibCompressor(this.getActivity());
					// Sets the event class to ExportWizardCompressEvent, the type
					// onEventMainThread subscribes to.
					this.compressor.eventClass = ExportWizardCompressEvent.class;
				}
				MibCompressor activeCompressor = this.compressor;
				activeCompressor.sourcePath = productInfo.directoryPath;
				// Adds a trailing separator, so /data/issue becomes /data/issue/.
				if (activeCompressor.sourcePath != null && !(activeCompressor.sourcePath.endsWith(File.separator))) {
					activeCompressor.sourcePath = activeCompressor.sourcePath + File.separator;
				}
				activeCompressor.destinationPath = mibPath;
				// If a run is already in progress, no new task is started.
				if (!(activeCompressor.isRunning())) {
					Logger.log(MibCompressor.TAG, "Compressing " + activeCompressor.sourcePath + " to " + activeCompressor.destinationPath);
					File file = new File(activeCompressor.destinationPath);
					// Any earlier output at the destination is removed first, including the
					// directory just made by mkdirs.
					if (file.exists()) {
						CommonUtils.deleteRecursively(file);
					}
					// A new task is made for each product and gets the source and destination
					// paths as its two arguments.
					activeCompressor.task = new CompressTask(activeCompressor, activeCompressor.context);
					activeCompressor.task.execute(new String[]{activeCompressor.sourcePath, activeCompressor.destinationPath});
				}
			}
		} else {
			page.getData().putBoolean("done", true);
			page.notifyDataChanged();
			return;
		}
	}

	/**
	 * Reads the issue-guid text from issue.xml in the product directory, then writes export.xml
	 * beside it with an app-key, the issue id, title and description. Returns false, writing
	 * nothing, when the fragment is not attached. It also returns false when hashing, serializing
	 * or writing fails. A missing or unreadable issue.xml only leaves the guid null.
	 */
	private boolean writeExportXml(String path, ProductInfo productInfo) {
		if (this.getActivity() == null) {
			return false;
		}
		String packageName = this.getActivity().getPackageName();
		String issueXmlPath = path + File.separator + "issue.xml";
		XmlPullParser parser = Xml.newPullParser();
		int eventType = 0;
		String issueGuid = null;
		try {
			parser.setInput(new FileInputStream(issueXmlPath), null);
			eventType = parser.getEventType();
			// Event 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG; the scan stops at the
			// first issue-guid start tag.
			while (eventType != 1) {
				if (eventType == 2 && parser.getName().equalsIgnoreCase("issue-guid")) {
					issueGuid = parser.nextText();
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			// Hashes the package name followed by the guid; a null guid is appended as the text
			// null.
			messageDigest.update((packageName + issueGuid).getBytes());
			StringBuilder stringBuilder = new StringBuilder();
			// Each of the 20 digest bytes becomes two uppercase hex digits (a byte of -1 gives
			// FF), giving a 40-character key.
			for (byte b : messageDigest.digest()) {
				stringBuilder.append(String.format("%02X", new Object[]{b}));
			}
			File file = new File(path + File.separator + "export.xml");
			XmlSerializer xmlSerializer = Xml.newSerializer();
			// FileOutputStream replaces any existing export.xml.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
			xmlSerializer.setOutput(outputStreamWriter);
			xmlSerializer.startDocument(null, null);
			xmlSerializer.startTag(null, "export-info")
					.startTag(null, "app-key").text(stringBuilder.toString()).endTag(null, "app-key")
					.startTag(null, "id").text(String.valueOf(productInfo.issueId)).endTag(null, "id")
					.startTag(null, "title").text(productInfo.title).endTag(null, "title")
					.startTag(null, "description").text(productInfo.description).endTag(null, "description");
			xmlSerializer.endTag(null, "export-info");
			xmlSerializer.endDocument();
			// Closing the writer flushes the serialized text to the file.
			outputStreamWriter.close();
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * EventBus calls this on the main thread for each compress event; events that arrive while
	 * detached or with no current product are dropped. A start event resets the entry and takes
	 * its total from the entry count. A progress event copies the progress and byte count. A done
	 * event either completes the product or deletes its partial output.
	 */
	public void onEventMainThread(ExportWizardCompressEvent exportWizardCompressEvent) {
		if (!this.isDetached() && this.currentProductKey != null) {
			CompressProgress compressProgress = this.progressByKey.get(this.currentProductKey);
			if (compressProgress == null) {
				compressProgress = new CompressProgress(this);
				this.progressByKey.put(this.currentProductKey, compressProgress);
			}
			if (exportWizardCompressEvent.isStarted) {
				compressProgress.progress = 0;
				compressProgress.max = exportWizardCompressEvent.mNumOfEntries;
				compressProgress.processed = 0L;
			} else if (exportWizardCompressEvent.isDone) {
				if (exportWizardCompressEvent.result) {
					// Fills the bar and checks the row even if the last progress event stopped
					// short of the total.
					compressProgress.progress = compressProgress.max;
					// Hands the new .mib path to the media scanner so it is indexed in the media
					// store.
					MediaScannerConnection.scanFile(
							this.getActivity(),
							new String[] { exportWizardCompressEvent.mMIBPath },
							null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public final void onScanCompleted(String scannedPath, Uri uri) {
									Logger.log(TAG, "Scanned " + scannedPath + ":");
									Logger.log(TAG, "-> uri=" + uri);
								}
							});
					// The key is cleared before the delay, so events that arrive in the gap are
					// ignored.
					this.currentProductKey = null;
					this.compressQueue.remove();
					// The next product starts one second later through compressNext.
					new Handler().postDelayed(
							new Runnable() {
								@Override
								public final void run() {
									compressNext();
								}
							}, 1000L);
				} else {
					// On failure the product stays at the head of the queue and nothing further is
					// scheduled.
					Logger.log(TAG, "Unable to compress " + this.currentProductKey);
					File file = new File(exportWizardCompressEvent.mMIBPath);
					if (file.exists()) {
						file.delete();
					}
				}
			} else {
				compressProgress.progress = exportWizardCompressEvent.mProgress;
				compressProgress.processed = exportWizardCompressEvent.mProcessedBytes;
			}
			// Redraws the visible rows so each picks up its updated entry from progressByKey.
			this.listView.invalidateViews();
			return;
		} else {
			return;
		}
	}

	@Override
	public final void onPageChanged(Page changedPage) {
		if (changedPage != null && changedPage.getKey().equals("select_albums_page")) {
			// A null selection becomes empty so compressNext never fails on size().
			this.selectedProducts = changedPage.getData().getParcelableArrayList("selected");
			if (this.selectedProducts == null) {
				this.selectedProducts = new ArrayList<ProductInfo>();
			}
			// Before onCreateView the adapter is null, and onCreateView later builds it from this
			// list.
			if (this.adapter != null) {
				this.listView.setAdapter(this.adapter = new ExportCompressAdapter(this, this.getActivity(), R.layout.export_wizard_page_compress_item, this.selectedProducts));
			}
			Logger.log(TAG, "selected was changed, selectedSize: "
					+ (this.selectedProducts != null ? this.selectedProducts.size() : -1) + " listSize: "
					+ (this.adapter != null ? this.adapter.getCount() : -1));
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		// Saves progress under keys onCreate(Bundle) reads back, plus a copy of the pending queue.
		super.onSaveInstanceState(bundle);
		// For a path /a/b, this writes /a/b_progress, /a/b_max and /a/b_processed into one nested
		// bundle.
		Bundle bundle2 = new Bundle();
		Iterator<Map.Entry<String, CompressProgress>> iterator = this.progressByKey.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, CompressProgress> entry = iterator.next();
			bundle2.putInt(entry.getKey() + "_progress", entry.getValue().progress);
			bundle2.putInt(entry.getKey() + "_max", entry.getValue().max);
			bundle2.putLong(entry.getKey() + "_processed", entry.getValue().processed);
		}
		bundle.putBundle("list_item_infos", bundle2);
		// The queue is saved only once it exists, so after a restore it stays null otherwise.
		if (this.compressQueue != null) {
			bundle.putParcelableArrayList("compress_queue", new ArrayList<>(this.compressQueue));
		}
	}

	@Override
	public final void onPageAdvanced(Page changedPage) {
		// Only advancing onto this fragment's own page starts compression, one second later.
		if (changedPage == page) {
			new Handler().postDelayed(
					new Runnable() {
						@Override
						public final void run() {
							compressNext();
						}
					}, 1000L);
		}
	}
	
}
