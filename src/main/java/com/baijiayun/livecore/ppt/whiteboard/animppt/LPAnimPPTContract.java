/*
 * Contract between the web view showing an animated document and its presenter. The presenter
 * sends JSON into the page through callJS and receives page messages through onJSCallBack.
 * Page-change and page-size events flow back to the view.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

/** The animated-PPT web view and the presenter that bridges its page and the room. */
public interface LPAnimPPTContract {
    interface View {
        void callJS(String json);

        void onPageChangeFinish(int page, int width, int height, boolean hasPrevPage, boolean hasNextPage,
                                boolean hasPrevStep, boolean hasNextStep, boolean isStepChange);

        void onPageChangeStart(boolean isStepChange);

        void onPageSize(int width, int height);
    }

    interface Presenter {
        void start();

        void destroy();

        void onJSCallBack(String data);

        void onPageSize(int width, int height);

        void setPPTPresenter(LPAnimPPTReceivePresenter pptPresenter);
    }
}
