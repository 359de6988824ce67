/*
 * Background task that downloads nothing, ignores its params and returns a new TestRemote at once.
 */
package com.pridaza.IRKit;

/**
 * @hide
 */
class TestRemoteCreater extends FileDownLoadTask implements ConstValue,
        ConstValueInt {
    public TestRemoteCreater(IRemoteCreateCallBack userIF) {
        super(userIF);

    }

    @Override
    protected CreateResult doInBackground(String... params) {
        return new CreateResult(new TestRemote());
    }

}
