/*
 * Keeps one model per history file name, lists the activities that can handle an intent, and
 * records which one the user chooses so a ranker can reorder them. getInstance creates or reuses a
 * model under a global lock and can schedule a HistoryLoader on a single background thread. Each
 * choice becomes a weighted ActivityWeight record. Adding a record trims the history to
 * maxHistorySize, schedules a HistoryPersister, reranks the activities and notifies observers.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserHistoryModel extends DataSetObservable
{
  static final String TAG = ChooserHistoryModel.class.getSimpleName();
  /**
   * Maps each file name to its single model, and is read and written only inside sLock in
   * getInstance.
   */
  private static final Map sRegistry = new HashMap();
  private static final Object sLock = new Object();
  /**
   * There is one worker thread, so queued loads and saves run in submission order.
   */
  private static final Executor sExecutor = Executors.newSingleThreadExecutor();
  private Intent intent;
  private Checkable callback;
  final Object historyLock = new Object();
  private final List activities = new ArrayList();
  final List historyRecords = new ArrayList();
  private ListPairCallback rankCallback = new ShareTargetRanker(this, (byte)0);
  private int maxHistorySize = 50;
  final Context context;
  private boolean canReadHistory = true;
  private boolean readHistoryCalled = false;
  /**
   * Starts true so that the first getInstance call schedules a load.
   */
  boolean historyChanged = true;
  final String historyFileName;
  final Handler handler = new Handler();

  private ChooserHistoryModel(Context context, String fileName)
  {
    this.context = context.getApplicationContext();
    // A null or empty name is kept as is, which later skips both loading and saving. Other names
    // get ".xml" unless they already end with it, so "share" becomes "share.xml".
    if ((TextUtils.isEmpty(fileName)) || (fileName.endsWith(".xml")))
    {
      this.historyFileName = fileName;
      return;
    }
    this.historyFileName = (fileName + ".xml");
  }

  public static ChooserHistoryModel getInstance(Context context, String fileName)
  {
    synchronized (sLock)
    {
      ChooserHistoryModel model = (ChooserHistoryModel)sRegistry.get(fileName);
      if (model == null)
      {
        model = new ChooserHistoryModel(context, fileName);
        sRegistry.put(fileName, model);
      }
      synchronized (model.historyLock)
      {
        // A load is scheduled only when both flags are true, and clearing canReadHistory stops
        // later calls from scheduling another load until a record is saved.
        if ((model.canReadHistory) && (model.historyChanged))
        {
          model.canReadHistory = false;
          model.readHistoryCalled = true;
          if (!TextUtils.isEmpty(model.historyFileName))
            sExecutor.execute(new HistoryLoader(model, (byte)0));
        }
        return model;
      }
    }
  }

  private boolean addHistoryRecord(ActivityWeight record)
  {
    synchronized (this.historyLock)
    {
      // ArrayList.add always returns true, so the rest of this block runs for every record.
      boolean added = this.historyRecords.add(record);
      if (added)
      {
        this.historyChanged = true;
        trimHistory();
        synchronized (this.historyLock)
        {
          // Adding throws IllegalStateException unless getInstance has flagged a read; historyLock
          // is reentrant, so taking it again here does not block.
          if (!this.readHistoryCalled)
            throw new IllegalStateException("No preceding call to #readHistoricalData");
        }
        // historyChanged was set just above, so every added record schedules a save and allows
        // reading again.
        if (this.historyChanged)
        {
          this.historyChanged = false;
          this.canReadHistory = true;
          if (!TextUtils.isEmpty(this.historyFileName))
            sExecutor.execute(new HistoryPersister(this, (byte)0));
        }
        notifyChooserChanged();
      }
      return added;
    }
  }

  final void notifyChooserChanged()
  {
    synchronized (this.historyLock)
    {
      // While no activities are resolved, ranking is skipped and observers are not notified
      // either.
      if ((this.rankCallback != null) && (!this.activities.isEmpty()))
      {
        ListPairCallback ranker = this.rankCallback;
        Intent currentIntent = this.intent;
        List activityList = this.activities;
        List historyList = Collections.unmodifiableList(this.historyRecords);
        ranker.onResult(activityList, historyList);
        notifyChanged();
      }
      return;
    }
  }

  final void trimHistory()
  {
    List records = this.historyRecords;
    // With 53 records and a limit of 50, excess is 3, and the three oldest records at the front
    // are removed.
    int excess = records.size() - this.maxHistorySize;
    if (excess > 0)
    {
      this.historyChanged = true;
      for (int index = 0; index < excess; index++)
        records.remove(0);
    }
  }

  static boolean markHistoryChanged(ChooserHistoryModel model)
  {
    model.historyChanged = true;
    return true;
  }

  public final int getActivityCount()
  {
    synchronized (this.historyLock)
    {
      int count = this.activities.size();
      return count;
    }
  }

  /**
   * This compares by reference, so only the exact ResolveInfo objects stored by setIntent are
   * found, and -1 is returned otherwise.
   */
  public final int getActivityIndex(ResolveInfo resolveInfo)
  {
    List activityList = this.activities;
    int count = activityList.size();
    for (int index = 0; index < count; index++)
    {
      if (((WeightedResolveInfo)activityList.get(index)).resolveInfo == resolveInfo)
        return index;
    }
    return -1;
  }

  public final ResolveInfo getActivity(int index)
  {
    synchronized (this.historyLock)
    {
      ResolveInfo resolveInfo = ((WeightedResolveInfo)this.activities.get(index)).resolveInfo;
      return resolveInfo;
    }
  }

  public final void setIntent(Intent newIntent)
  {
    synchronized (this.historyLock)
    {
      // The same instance is a no-op, but an equal yet distinct Intent still triggers a fresh
      // query.
      if (this.intent == newIntent)
        return;
      this.intent = newIntent;
      this.activities.clear();
      if (this.intent != null)
      {
        List resolved = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
        int count = resolved.size();
        for (int index = 0; index < count; index++)
        {
          ResolveInfo resolveInfo = (ResolveInfo)resolved.get(index);
          WeightedResolveInfo weightedInfo = new WeightedResolveInfo(this, resolveInfo);
          this.activities.add(weightedInfo);
        }
        notifyChooserChanged();
        return;
      }
      // A null intent leaves the list empty, so observers are notified directly, because
      // notifyChooserChanged skips an empty list.
      notifyChanged();
    }
  }

  public final void setCallback(Checkable newCallback)
  {
    this.callback = newCallback;
  }

  /**
   * Builds an explicit intent for the chosen activity and records the choice with weight 1.0. When
   * a callback is set and reports checked, the method returns null and records nothing.
   */
  public final Intent chooseActivity(int index)
  {
    WeightedResolveInfo chosen = (WeightedResolveInfo)this.activities.get(index);
    ComponentName componentName = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
    Intent chosenIntent = new Intent(this.intent);
    chosenIntent.setComponent(componentName);
    if (this.callback != null)
    {
      new Intent(chosenIntent);
      if (this.callback.isChecked())
        return null;
    }
    addHistoryRecord(new ActivityWeight(componentName, System.currentTimeMillis(), 1.0F));
    return chosenIntent;
  }

  public final ResolveInfo getDefaultActivity()
  {
    synchronized (this.historyLock)
    {
      if (!this.activities.isEmpty())
        return ((WeightedResolveInfo)this.activities.get(0)).resolveInfo;
      return null;
    }
  }

  public final void setDefaultActivity(int index)
  {
    WeightedResolveInfo newDefault = (WeightedResolveInfo)this.activities.get(index);
    WeightedResolveInfo oldDefault = (WeightedResolveInfo)this.activities.get(0);
    // Give the new default enough weight to rank above the current first entry
    float weight = oldDefault != null ? oldDefault.weight - newDefault.weight + 5.0F : 1.0F;
    ComponentName componentName = new ComponentName(newDefault.resolveInfo.activityInfo.packageName, newDefault.resolveInfo.activityInfo.name);
    // With the first entry at weight 3.0 and the chosen one at 1.0, the new record carries 3.0 -
    // 1.0 + 5.0 = 7.0.
    addHistoryRecord(new ActivityWeight(componentName, System.currentTimeMillis(), weight));
  }
}
