/*
 * Keeps a stack of fragments in one container: each fragment is added on top with its simple class
 * name as tag, and the activity records those tags in fragmentTags with fragmentCount as the stack
 * height. Subclasses supply the container through getContainerId. startFragment creates a fragment
 * from its class through the no-argument constructor. popFragment, popToFragment, popToRoot and
 * removeFragment take fragments off and keep the tag list in step. Back press pops one fragment,
 * or finishes the activity when only one remains, and every stack change locks on fragmentTags.
 */
package com.jieli.remarry.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jieli.remarry.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentActivity extends BaseActivity {
    /**
     * Tags in push order, with the last entry on top; two fragments of the same class share a tag.
     */
    private final List<String> fragmentTags = new ArrayList<>();

    /**
     * Stack height used for top lookups: popToRoot sets it to 1, while popToFragment and
     * removeFragment recompute it from fragmentTags.size().
     */
    private int fragmentCount = 0;

    /**
     * 获取当前Fragment的tag
     */
    protected String getCurrentFragmentTag() {
        // null on an empty stack; otherwise the tag at index fragmentCount-1.
        return fragmentCount == 0 ? null : fragmentTags.get(fragmentCount - 1);
    }

    /**
     * 添加一个Fragment
     *
     * @param fragment 需要添加的Fragment
     */
    protected void addFragment(BaseFragment fragment) {
        addFragment(fragment, true, true, true);
    }

    /**
     * 添加一个Fragment（带动画）
     */
    protected void addFragment(BaseFragment fragment, boolean attach, boolean resume) {
        addFragment(fragment, attach, resume, true);
    }

    protected void addFragment(BaseFragment fragment, boolean attach, boolean resume,
                               boolean animate) {
        synchronized (fragmentTags) {
            FragmentManager manager = getSupportFragmentManager();
            if (null != fragment) {
                String fragmentTag = fragment.getClass().getSimpleName();
                FragmentTransaction transaction = manager.beginTransaction();
                if (animate) {
                    // The enter slide applies to the add, and the exit slide applies to the detach
                    // when attach is false.
                    transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                }
                // add rather than replace, so earlier fragments stay in the container beneath the
                // new one.
                transaction.add(getContainerId(), fragment, fragmentTag);
                if (!attach) {
                    // Detached in the same transaction, it is counted in the stack but has no view
                    // until attachFragment.
                    transaction.detach(fragment);
                }
                // commit is scheduled for later, while the tag list and count are updated right
                // away.
                transaction.commit();
                fragmentTags.add(fragmentTag);
                fragmentCount += 1;
            }
        }
    }

    protected abstract int getContainerId();

    protected void attachFragment(BaseFragment fragment) {
	    if (null != fragment){
		    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    ft.attach(fragment);
		    ft.commit();
	    }
    }

    protected void detachFragment(BaseFragment fragment) {
		if (null != fragment){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.detach(fragment);
			ft.commit();
		}
    }

    public void startFragment(Class<? extends BaseFragment> cls, Bundle bundle) {
        startFragment(cls, bundle, false, true);
    }

    /**
     * 开始一个新的Fragment
     *
     * @param clazz      需要添加的Fragment
     * @param args       传递参数
     * @param clearStack 是否需要清空所有Fragment
     * @param animate    是否需要动画
     */
    public void startFragment(Class<? extends BaseFragment> clazz, Bundle args, boolean clearStack,
                              boolean animate) {
        try {
            // newInstance needs a public no-argument constructor; any failure here or while adding
            // is printed, and nothing else happens.
            BaseFragment baseFragment = clazz.newInstance();
            if (args != null)
                baseFragment.setArguments(args);
            // The fragment is added first so that popToRoot keeps it: with two fragments stacked,
            // fragmentCount becomes 3 and popToRoot removes tags 1 and 0, leaving the new one.
            addFragment(baseFragment, true, true, animate);
            if (clearStack) {
                popToRoot();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除到根元素
     */
    protected void popToRoot() {
        synchronized (fragmentTags) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (null != fragments) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                int count = fragments.size();
                // fragmentCount-1 leaves out the top entry: with three tags and at least two
                // managed fragments, min is 2, so indices 1 and 0 are removed.
                int min = Math.min(fragmentCount - 1, count);
                // Walks downward so that each removal does not shift the indices still to be
                // visited.
                for (int i = min - 1; i >= 0; i--) {
                    Fragment fragment = fragments.get(i);
                    transaction.remove(fragment);
                    fragmentTags.remove(i);
                }
                transaction.commit();
                fragmentCount = 1;
            }
        }
    }

    /**
     * 删除栈中元素直到当前元素
     */
    public void popToFragment(Class<? extends BaseFragment> clazz) {
        synchronized (fragmentTags) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (null != fragments) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                int position;
                if (clazz == null) {
                    position = -1;
                } else {
                    String fragmentName = clazz.getSimpleName();
                    // lastIndexOf picks the highest copy of the class; -1, for a null or absent
                    // class, makes the loop remove every entry.
                    position = fragmentTags.lastIndexOf(fragmentName);
                }
                int maxSize = fragments.size();
                int min = Math.min(fragmentCount - 1, maxSize - 1);
                // Example: with tags A, B, C and clazz B, position is 1 and min is 2, so only
                // index 2 is removed and the count becomes 2.
                for (int i = min; i > position; i--) {
                    Fragment fragment = fragments.get(i);
                    transaction.remove(fragment);
                    fragmentTags.remove(i);
                }
                transaction.commit();
                fragmentCount = fragmentTags.size();
            }
        }
    }

    /**
     * 弹出最后一个Fragment
     */
    protected void popFragment() {
        synchronized (fragmentTags) {
            // With one fragment or none left, the activity finishes instead of emptying the
            // container.
            if (fragmentCount > 1) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                String fragmentName = fragmentTags.get(fragmentCount - 1);
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
                // If no fragment has that tag, the tag list and the count stay unchanged.
                if (null != fragment) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                    transaction.remove(fragment);
                    transaction.commit();

                    fragmentTags.remove(fragmentCount - 1);
                    fragmentCount -= 1;
                }
            } else {
                finish();
                fragmentTags.clear();
                fragmentCount = 0;
            }
        }
    }

    /**
     * Same as popFragment, except that the final finish uses the given animations.
     */
    protected void popFragmentOrFinish(int enterAnim, int exitAnim) {
        synchronized (fragmentTags) {
            if (fragmentCount > 1) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                String fragmentName = fragmentTags.get(fragmentCount - 1);
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
                if (null != fragment) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                    transaction.remove(fragment);
                    transaction.commit();

                    fragmentTags.remove(fragmentCount - 1);
                    fragmentCount -= 1;
                }
            } else {
                finishWithAnim(enterAnim, exitAnim);
                fragmentTags.clear();
                fragmentCount = 0;
            }
        }
    }

    protected void removeFragment(BaseFragment baseFragment, boolean animate, boolean left) {
        synchronized (fragmentTags) {
            // A lone fragment is not removed by itself; the activity finishes instead.
            if (fragmentCount == 1) {
                finish();
            } else {
                if (null != baseFragment) {
                    String fragmentTag = baseFragment.getClass().getSimpleName();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (animate) {
                        // left selects the slide-left exit, otherwise the slide-right exit; both
                        // enter from the right.
                        if (left) {
                            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                        } else {
                            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
                        }

                    }
                    transaction.remove(baseFragment);
                    transaction.commit();

                    // Drops every tag equal to this class name, walking downward so that removals
                    // do not shift unvisited indices.
                    for (int i = fragmentCount - 1; i >= 0; i--) {
                        String currentTag = fragmentTags.get(i);
                        if (fragmentTag.equals(currentTag)) {
                            fragmentTags.remove(i);
                        }
                    }
                    fragmentCount = fragmentTags.size();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press pops the top fragment and finishes the activity at the last one; the default
        // back handling is not called.
        popFragment();
    }
}
